package lorlara.tresos.rte2.cobjects.values;

/**
 * A Complex, like struct
 */
public interface ICComplex extends ICValue {
    // tag interface
}
