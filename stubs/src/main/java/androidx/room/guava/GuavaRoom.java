// Stands in for androidx.room:room-guava (GuavaRoom), which the registry does not serve.
package androidx.room.guava;

import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;

/**
 * Runs a generated DAO's Callable on the database's query executor and hands back its result as a
 * ListenableFuture.
 */
public final class GuavaRoom {
    private GuavaRoom() {
    }

    public static <T> ListenableFuture<T> createListenableFuture(RoomDatabase database,
            boolean inTransaction, Callable<T> callable) {
        return run(database, inTransaction, callable, null, false);
    }

    /**
     * Also releases the query once the Callable has run (or was skipped), when releaseQuery is
     * set, and cancels the query's signal when the future is cancelled.
     */
    public static <T> ListenableFuture<T> createListenableFuture(RoomDatabase database,
            boolean inTransaction, Callable<T> callable, RoomSQLiteQuery query,
            boolean releaseQuery, CancellationSignal cancellationSignal) {
        ListenableFuture<T> future = run(database, inTransaction, callable, query, releaseQuery);
        future.addListener(() -> {
            if (future.isCancelled() && cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }, MoreExecutors.directExecutor());
        return future;
    }

    private static <T> ListenableFuture<T> run(RoomDatabase database, boolean inTransaction,
            Callable<T> callable, RoomSQLiteQuery query, boolean releaseQuery) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(
                inTransaction ? () -> database.runInTransaction(callable) : callable);
        database.getQueryExecutor().execute(() -> {
            try {
                task.run();
            } finally {
                if (releaseQuery) {
                    query.release();
                }
            }
        });
        return task;
    }
}
