/*
 * A process-wide bus built on an RxJava subject. post pushes any object into one shared
 * PublishSubject, and toObservable returns a stream filtered to one class. Subscribers receive
 * only events posted after they subscribe.
 */
package unnamed;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's one event bus: what a screen posts reaches every subscriber to its class, on the
 * posting thread.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * The serialized wrapper lets post be called from several threads without overlapping onNext
     * calls.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static EventBus getDefault() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /**
     * Marks the app's event classes; an event may tell its kind by a tag.
     */
    public interface EventCallback {
        default int getTag() {
            return 0;
        }
    }
}
