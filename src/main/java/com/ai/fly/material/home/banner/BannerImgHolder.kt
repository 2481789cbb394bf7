package com.ai.fly.material.home.banner

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** One page of the home banner: a full-size image. */
class BannerImgHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
