package com.dralavo.arch.observable

import io.reactivex.ObservableOnSubscribe

/** The source of an `Observable.create`, as the app's sources implement it. */
interface ObservableOnSubscribeEx<T> : ObservableOnSubscribe<T>
