/*
 * Adds a Disposable to a CompositeDisposable and returns it, so calls can chain.
 */
@file:JvmName("DisposableExtKt")

package io.reactivex.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {

    compositeDisposable.add(this)

    return this

}
