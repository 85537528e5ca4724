/*
 * Publishes each lifecycle callback of this activity as an ActivityEvent on a subject, and
 * lifecycle() hands that subject to LifecycleHelper to build a transformer. Create, start and
 * resume are emitted after the super call. Pause, stop and destroy are emitted before it, so bound
 * streams see the closing event while the activity is still intact.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.trello.rxlifecycle.android.ActivityEvent;

public abstract class LifecycleActivity extends AppCompatActivity
{
    /**
     * BehaviorSubject replays its latest event to each new subscriber, so a stream bound mid-life
     * still learns the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    public final <T> LifecycleTransformer<T> lifecycle() {
        return LifecycleHelper.forLifecycle(lifecycleSubject);
    }

    @Override  protected void onCreate(final Bundle bundle) {super.onCreate(bundle);  lifecycleSubject.onNext(ActivityEvent.CREATE );}
    @Override  protected void onStart()                     {super.onStart();         lifecycleSubject.onNext(ActivityEvent.START  );}
    @Override  protected void onResume()                    {super.onResume();        lifecycleSubject.onNext(ActivityEvent.RESUME );}
    @Override  protected void onPause()                     { lifecycleSubject.onNext(ActivityEvent.PAUSE  );  super.onPause();  }
    @Override  protected void onStop()                      { lifecycleSubject.onNext(ActivityEvent.STOP   );  super.onStop();   }
    @Override  protected void onDestroy()                   { lifecycleSubject.onNext(ActivityEvent.DESTROY);  super.onDestroy();}
}
