/*
 * Generic contract mapping a value to another of the same type.
 */
package codes.titanium.premapper;

public interface Preprocessor<T> {

  T preprocess(T value);

}
