package unnamed;

/**
 * greenrobot's EventBus under the name the Kotlin views and services use: one default
 * instance, with send, dispatch and sendMessage for post.
 */
public class MessageDispatcher extends org.greenrobot.eventbus.EventBus {
    public static final MessageDispatcher instance = new MessageDispatcher();

    public static MessageDispatcher getDefault() {
        return instance;
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void send(Object event) {
        post(event);
    }

    public void dispatch(Object event) {
        post(event);
    }

    public void sendMessage(Object event) {
        post(event);
    }
}
