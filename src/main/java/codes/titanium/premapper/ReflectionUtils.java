/*
 * Finds a named method on an object's class, tests annotation arrays, and decides whether one
 * generic Type fits another, with no shared state. Type matching recurses pairwise over type
 * arguments through a small short-circuiting all helper, and reduces wildcards and type variables
 * to their first upper bound before comparing classes.
 */
package codes.titanium.premapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * EXPENSIVE COMPUTATIONS INSIDE
 */
class ReflectionUtils {

  /**
   * Lambda classes are synthetic and their erased signatures carry no generic types, so they are
   * rejected; public methods, inherited included, are then scanned in getMethods order, which is
   * unspecified.
   */
  static Method getFirstNonSyntheticMethodForName(Object instance, String name) {
    if (instance.getClass().isSynthetic()) {
      throw new IllegalStateException("Do not use preprocessors as lambdas because of type erasure");
    }

    for (Method method : instance.getClass().getMethods()) {
      if (method.getName().equals(name) && !method.isBridge()) { // Without this check we get original method & bridge method
        return method;
      }
    }

    // Reached when no public non-bridge method has this name.
    throw new NullPointerException("Not found non synthetic method for name " + name);
  }

  /**
   * Matches the exact annotation type only; an empty array gives false.
   */
  static boolean containsAnnotation(Annotation[] annotations, Class targetAnnotation) {
    for (Annotation annotation : annotations) {
      if (annotation.annotationType().equals(targetAnnotation)) {
        return true;
      }
    }

    return false;
  }

  // Calculates class assignment with extended support of parametrized types
  static boolean isAssignableFromTo(Type fromType, Type toType) {
    // Plain classes must be identical, so String to Object is false here.
    if (toType instanceof Class && fromType instanceof Class) {
      return fromType.equals(toType);
    } else if (toType instanceof ParameterizedType) {
      ParameterizedType to = (ParameterizedType) toType;

      if (fromType instanceof ParameterizedType) {
        ParameterizedType from = (ParameterizedType) fromType;
        // Example: List<String> to List<String> has equal raw types, one argument each, and String
        // equals String, so true.
        return from.getRawType().equals(to.getRawType()) &&
            from.getActualTypeArguments().length == to.getActualTypeArguments().length &&
            all(from.getActualTypeArguments().length, i -> isAssignableFromTo(from.getActualTypeArguments()[i], to.getActualTypeArguments()[i]));

      }

      // A raw class meets a parameterized target: List to List<?> checks Object against ? and
      // passes, while List to List<String> compares Object with String and fails.
      return to.getRawType().equals(fromType) &&
          all(to.getActualTypeArguments().length, i -> isAssignableFromTo(Object.class, to.getActualTypeArguments()[i]));

    } else if (toType instanceof WildcardType) {
      WildcardType to = (WildcardType) toType;
      // A wildcard or type variable from, as in List<?> or List<T> to List<?>, is compared by its upper bound.
      if (fromType instanceof WildcardType) {
        fromType = ((WildcardType) fromType).getUpperBounds()[0];
      }
      if (fromType instanceof TypeVariable) {
        fromType = ((TypeVariable<?>) fromType).getBounds()[0];
      }
      // Only the first upper bound is considered.
      Type bounds = to.getUpperBounds()[0];
      if (bounds instanceof Class) {
        Class<?> classBounds = (Class<?>) bounds;
        if (fromType instanceof Class) {
          return classBounds.isAssignableFrom((Class<?>) fromType);
        }
        // Other from kinds, such as generic arrays, throw ClassCastException.
        return classBounds.isAssignableFrom((Class<?>) ((ParameterizedType) fromType).getRawType());
      }

      // A non-class bound is taken to be parameterized, as in ? extends Collection<String>.
      ParameterizedType toParametrized = (ParameterizedType) bounds;
      Class<?> parametrizedToRawType = (Class<?>) toParametrized.getRawType();
      if (fromType instanceof Class) {
        return parametrizedToRawType.isAssignableFrom((Class<?>) fromType);
      }

      ParameterizedType from = (ParameterizedType) fromType;
      Class<?> parametrizedFromRawType = (Class<?>) from.getRawType();

      // Example: ArrayList<String> against ? extends Collection<String> has one argument each,
      // Collection is assignable from ArrayList, and String matches String, so true.
      return toParametrized.getActualTypeArguments().length == from.getActualTypeArguments().length &&
          parametrizedToRawType.isAssignableFrom(parametrizedFromRawType) &&
          all(from.getActualTypeArguments().length, i -> isAssignableFromTo(from.getActualTypeArguments()[i], toParametrized.getActualTypeArguments()[i]));
    }

    // Covers a Class target with a parameterized source, and targets that are type variables or
    // generic arrays.
    return false;
  }

  /**
   * Stops at the first failing index; a length of zero gives true.
   */
  private static boolean all(int length, Predicate<Integer> predicate) {
    for (int i = 0; i < length; i++) {
      if (!predicate.test(i)) {
        return false;
      }
    }

    return true;
  }

  private interface Predicate<T> {
    boolean test(T value);
  }

}
