/*
 * Runs one filter pass on a bitmap off the main thread and hands the result back on it. execute
 * wraps applyFilters in an RxJava Observable that runs on the io scheduler and is observed on the
 * Android main thread. applyFilters copies source, merges filter and adjust into one
 * GPUImageFilterGroup, runs it through FilterProcessor and leaves the bitmap in result. The
 * observer then passes result and index to the listener, so setListener must be called before the
 * work finishes for the result to be delivered.
 */
package app.imageedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import app.filtering.FilterProcessor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FilterApplyTask {
    public Context context;
    public GPUImageFilter filter;
    public GPUImageFilterGroup adjust;
    public Bitmap source;
    /**
     * Written on the io thread by applyFilters and read on the main thread in onComplete; set to
     * null when both filter inputs or the source are missing.
     */
    public Bitmap result = null;
    /**
     * Passed back to the listener unchanged, so a caller running several tasks can tell which one
     * finished.
     */
    public int index;

    public Disposable disposable;
    public ResultListener listener = null;

    public FilterApplyTask(Context context, GPUImageFilter filter, GPUImageFilterGroup adjust, Bitmap source, int index) {
        this.context = context;
        this.filter = filter;
        this.adjust = adjust;
        this.source = source;
        this.index = index;
    }

    /**
     * The returned string is only a status that onNext ignores. Both the failure and success
     * strings complete the stream normally, so for missing inputs the listener gets a null bitmap
     * rather than an error.
     */
    private String applyFilters() throws Exception {
        if (filter == null && adjust == null) {
            result = null;
            return "Fails";
        }
        if (source == null) {
            result = null;
            return "Fails";
        }
        if (this.source.isRecycled()) {
            return "Fails";
        }
        // Works on a mutable ARGB_8888 copy so the caller's source bitmap is not filtered in
        // place.
        Bitmap outputImage = this.source.copy(Bitmap.Config.ARGB_8888, true);
        if (outputImage == null) {
            result = null;
            return "Fails";
        }
        // Steps from filter run before those from adjust, and a group passed as filter is
        // flattened one level. For example, a filter group of A and B plus adjust C becomes one
        // group running A, B, C.
        ArrayList<GPUImageFilter> filterList = new ArrayList<>();
        if (filter != null) {
            if ((filter instanceof GPUImageFilterGroup)) {
                filterList.addAll(((GPUImageFilterGroup) filter).getFilters());
            } else {
                filterList.add(filter);
            }
        }
        if (adjust != null) {
            filterList.addAll(adjust.getFilters());
        }
        // With nothing to apply, the unfiltered copy becomes the result.
        if (filterList.size() > 0) {
            outputImage = FilterProcessor.applyFilter(outputImage, new GPUImageFilterGroup(filterList));
        }
        result = outputImage;
        return "GPUImageFilter Adjust";
    }

    @SuppressLint("CheckResult")
    public void execute() {
        // An exception thrown inside applyFilters arrives in onError. Otherwise onComplete
        // delivers result on the main thread.
        Observable.fromCallable(this::applyFilters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Kept so the subscription can be disposed once a terminal event arrives.
                        FilterApplyTask.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull String value) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (FilterApplyTask.this.disposable != null)
                            FilterApplyTask.this.disposable.dispose();
                        // On error, whatever result holds is handed to BitmapUtils.recycle and the
                        // listener receives null.
                        BitmapUtils.recycle(FilterApplyTask.this.result);
                        if (FilterApplyTask.this.listener != null)
                            FilterApplyTask.this.listener.onResult(null, FilterApplyTask.this.index);
                    }

                    @Override
                    public void onComplete() {
                        if (FilterApplyTask.this.disposable != null)
                            FilterApplyTask.this.disposable.dispose();
                        if (FilterApplyTask.this.listener != null)
                            FilterApplyTask.this.listener.onResult(result, FilterApplyTask.this.index);
                    }
                });
    }

    public FilterApplyTask setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ResultListener {
        void onResult(Bitmap resultBitmap, int index);
    }
}
