package lorlara.tresos.rte2.cobjects.values;

/**
 * A void value
 */
public interface ICVoid extends ICValue {
    // tag interface
}
