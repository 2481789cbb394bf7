/*
 * Open base shared by the music view models, giving each one the Application.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel

open class MSBaseViewModel(app: Application) : AndroidViewModel(app)
