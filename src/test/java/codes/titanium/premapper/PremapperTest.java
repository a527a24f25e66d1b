/*
 * Checks that wrapped mappers preprocess only type-matched, non-ignored arguments, surface mapper
 * exceptions unwrapped and reject lambda preprocessors, and that isAssignableFromTo follows the
 * listed generic-type rules.
 */
package codes.titanium.premapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static codes.titanium.premapper.ReflectionUtils.isAssignableFromTo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class PremapperTest {

  static class Sort implements Preprocessor<List<String>> {
    public List<String> preprocess(List<String> value) {
      List<String> sorted = new ArrayList<>(value);
      Collections.sort(sorted);
      return sorted;
    }
  }

  static class Upper implements Preprocessor<String> {
    public String preprocess(String value) {
      return value.toUpperCase();
    }
  }

  interface Mapper {
    String map(List<String> names, @PreprocessIgnore String kept, String label, List<Integer> counts);
  }

  interface Types {
    <T> void of(List<String> strings, List<?> any, List<? extends Number> numbers, List<Integer> integers, List<T> variables);
  }

  @Test
  public void preprocessesOnlyMatchingArguments() {
    Mapper mapper = new Premapper(new Sort(), new Upper()).wrap(Mapper.class, (names, kept, label, counts) -> names + kept + label + counts);
    // Sort turns [b, a] into [a, b] and Upper turns y into Y. The x argument is skipped by
    // @PreprocessIgnore, and List<Integer> matches neither preprocessor, so [2, 1] is unchanged.
    assertEquals("[a, b]xY[2, 1]", mapper.map(Arrays.asList("b", "a"), "x", "y", Arrays.asList(2, 1)));
  }

  @Test(expected = IllegalArgumentException.class)
  public void mapperExceptionReachesCallerUnwrapped() {
    Mapper mapper = new Premapper().wrap(Mapper.class, (names, kept, label, counts) -> {
      throw new IllegalArgumentException();
    });
    // Nulls are fine here because no preprocessor is registered, so nothing touches the arguments.
    mapper.map(null, null, null, null);
  }

  @Test(expected = IllegalStateException.class)
  public void refusesLambdaPreprocessor() {
    Preprocessor<String> lambda = value -> value;
    new Premapper(lambda);
  }

  @Test
  public void typeRules() {
    // Types declares a single method, so index 0 is of: t holds List<String>, List<?>, List<?
    // extends Number>, List<Integer> and List<T>.
    Type[] t = Types.class.getMethods()[0].getGenericParameterTypes();
    assertTrue(isAssignableFromTo(String.class, String.class));
    // Expected false even though Integer extends Number.
    assertFalse(isAssignableFromTo(Integer.class, Number.class));
    assertTrue(isAssignableFromTo(t[0], t[0]));
    assertFalse(isAssignableFromTo(t[3], t[0]));
    // A raw List is expected to reach List<?> but not List<String>.
    assertTrue(isAssignableFromTo(List.class, t[1]));
    assertFalse(isAssignableFromTo(List.class, t[0]));
    assertTrue(isAssignableFromTo(t[3], t[2]));
    assertFalse(isAssignableFromTo(t[0], t[2]));
    assertTrue(isAssignableFromTo(t[1], t[1]));
    assertFalse(isAssignableFromTo(t[1], t[2]));
    // A type-variable argument is expected to reach the unbounded wildcard.
    assertTrue(isAssignableFromTo(t[4], t[1]));
  }

}
