package androidx.core.content;

import java.util.concurrent.Executor;

/**
 * Stand-in for the MRN container's background task (kept under the package and name its callers
 * use): doInBackground runs on the executor given to executeOnExecutor.
 */
public abstract class MRNModernAsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final MRNModernAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        executor.execute(() -> doInBackground(params));
        return this;
    }
}
