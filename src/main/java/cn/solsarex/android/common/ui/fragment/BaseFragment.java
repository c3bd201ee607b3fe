package cn.solsarex.android.common.ui.fragment;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

/**
 * Cuts off requests bound with bindUntilDestroy() when the fragment is destroyed.
 */
public class BaseFragment extends Fragment {
    private final BehaviorProcessor<Boolean> destroyed = BehaviorProcessor.create();

    @Override
    public void onDestroy() {
        destroyed.onNext(true);
        super.onDestroy();
    }

    /**
     * Cancels the source when this fragment is destroyed; after that the subscriber hears nothing
     * more (no value, no completion, no error).
     */
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return upstream -> upstream.takeUntil(destroyed)
                .concatWith(Flowable.defer(() -> destroyed.hasValue() ? Flowable.<T>never() : Flowable.<T>empty()));
    }
}
