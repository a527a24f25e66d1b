/*
 * Wraps a mapper interface in a proxy that rewrites each call's arguments with type-matched
 * preprocessors, then delegates to the real mapper.
 */
package codes.titanium.premapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * Passes a mapper's arguments through every preprocessor whose type matches the parameter's type.
 */
public class Premapper {

  /**
   * Parallel to preprocessorTypes: index j pairs a preprocessor with the generic type it accepts.
   */
  private final Preprocessor[] preprocessors;
  private final Type[] preprocessorTypes;

  public Premapper(Preprocessor... preprocessors) {
    this.preprocessors = preprocessors;
    this.preprocessorTypes = new Type[preprocessors.length];
    for (int i = 0; i < preprocessors.length; i++) {
      // Bridge methods such as preprocess(Object) are synthetic, so skipping them yields the
      // declared generic type, for example List<String> for a List<String> preprocessor.
      preprocessorTypes[i] = ReflectionUtils.getFirstNonSyntheticMethodForName(preprocessors[i], "preprocess").getGenericParameterTypes()[0];
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T wrap(Class<T> mapperType, T mapper) {
    return (T) Proxy.newProxyInstance(mapperType.getClassLoader(), new Class[]{mapperType}, (proxy, method, args) -> {
      Type[] parameterTypes = method.getGenericParameterTypes();
      Annotation[][] parameterAnnotations = method.getParameterAnnotations();
      for (int i = 0; i < parameterTypes.length; i++) {
        if (ReflectionUtils.containsAnnotation(parameterAnnotations[i], PreprocessIgnore.class)) {
          continue;
        }

        for (int j = 0; j < preprocessors.length; j++) {
          if (ReflectionUtils.isAssignableFromTo(parameterTypes[i], preprocessorTypes[j])) {
            // The argument is replaced in place, so several matching preprocessors chain in
            // constructor order.
            args[i] = preprocessors[j].preprocess(args[i]);
          }
        }
      }

      try {
        return method.invoke(mapper, args);
      } catch (InvocationTargetException e) {
        // Rethrowing the cause lets callers see the mapper's own exception rather than a
        // reflection wrapper.
        throw e.getCause();
      }
    });
  }

}
