package unnamed;

/**
 * Marker type with input and output type parameters and no methods.
 */
public interface Converter<I, O> {
}
