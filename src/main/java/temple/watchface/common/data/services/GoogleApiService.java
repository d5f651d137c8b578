package temple.watchface.common.data.services;

/**
 * A connection to a Google API that hands the data it receives to one listener.
 */
public interface GoogleApiService
{
    void setServiceUpdateListener(ServiceUpdateListener l);

    void connect();

    void disconnect();

    boolean isConnected();

    /*--------------------------------------INNER CLASS-----------------------------------*/

    interface ServiceUpdateListener<T>
    {
        void update(T data);
    }

}
