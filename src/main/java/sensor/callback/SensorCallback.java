package sensor.callback;

/**
 * Callback interface that receives time-stamped value arrays and reset notifications.
 */
public interface SensorCallback{

    /**
     * Gets called when a new values array is ready.
     * @param systemTime Time stamp of values array.
     * @param values Values array.
     */
    void onValues(long systemTime, float[] values);

    /**
     * Gets called on a reset.
     */
    void onReset();

}
