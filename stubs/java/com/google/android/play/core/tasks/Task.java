// Stand-in for Play Core in-app updates (this old library is not served here): the members this
// app calls; the store it stands for has no update to offer.
package com.google.android.play.core.tasks;

/** A task that has already completed with its result. */
public class Task<ResultT> {

    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }
}
