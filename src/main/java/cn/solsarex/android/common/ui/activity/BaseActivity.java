package cn.solsarex.android.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

/**
 * Keeps the list of living activities (oldest first) and cuts off requests bound with
 * bindUntilDestroy() when the activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    /** The activities created and not yet destroyed, oldest first. */
    public static List<Activity> activities = Collections.synchronizedList(new ArrayList<>());

    private final BehaviorProcessor<Boolean> destroyed = BehaviorProcessor.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        destroyed.onNext(true);
        super.onDestroy();
    }

    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Cancels the source when this activity is destroyed; after that the subscriber hears nothing
     * more (no value, no completion, no error), so no callback runs on a dead screen.
     */
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return upstream -> upstream.takeUntil(destroyed)
                .concatWith(Flowable.defer(() -> destroyed.hasValue() ? Flowable.<T>never() : Flowable.<T>empty()));
    }
}
