/*
 * Holds one shared DavinciOption and lazily builds, caches and returns the collaborators whose
 * classes that option names: log, service, ad, event tracker, dialog factory, image picker and
 * mask processor. Call setOption before any provide method, because every provider returns null
 * while no option is set. Each provider first returns its cached field without locking. Otherwise
 * it creates the instance by reflection while locked on the companion. setOption swaps the option
 * and clears every cache except davinciAd, so the next provide calls build from the new classes.
 */
package com.dralavo.davinci.editor

import com.dralavo.davinci.DavinciAd
import com.dralavo.davinci.DavinciLog
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DialogFactory
import com.dralavo.davinci.EventTracker
import com.dralavo.davinci.ImagePicker
import com.dralavo.davinci.MaskProcessor
import service.DavinciService

class DavinciComponents {

    companion object {

        /**
         * Stays null until setOption runs, and getOption hands it back unchanged.
         */
        private var option: DavinciOption? = null

        /**
         * 设置option
         */
        @JvmStatic
        fun setOption(option: DavinciOption) {
            // Uses the same lock as the providers, so a reset cannot interleave with an instance
            // being built.
            synchronized(DavinciComponents) {
                this.option = option
                // Clearing the caches makes each provider rebuild from the new option on its next
                // call. davinciAd is not reset here.
                this.segment = null
                this.statistic = null
                this.dialogFactory = null
                this.imagePicker = null
                this.davinciService = null
                this.davinciLog = null
            }
        }

        /**
         * 获取配置类
         */
        @JvmStatic
        fun getOption(): DavinciOption? = this.option

        private var davinciLog: DavinciLog? = null

        /**
         * 创建支持缓存的davinci log
         */
        @JvmStatic
        fun provideDavinciLog(): DavinciLog? {
            // Fast path: once an instance is cached, it is returned without taking the lock.
            if (davinciLog != null) {
                return davinciLog
            }
            synchronized(DavinciComponents) {
                // With no option set, nothing is built and the method returns null.
                option?.let {
                    davinciLog = try {
                        // newInstance needs an accessible no-arg constructor. A failed cast also
                        // lands in the catch, and the RuntimeException carries only the class
                        // name, not the original exception.
                        it.davinciLog.newInstance() as DavinciLog
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.davinciLog} failed!")
                    }
                }
            }
            return davinciLog
        }

        private var davinciService: DavinciService? = null

        @JvmStatic
        fun provideDavinciService(): DavinciService? {
            if (davinciService != null) {
                return davinciService
            }
            synchronized(DavinciComponents) {
                option?.let {
                    davinciService = try {
                        it.davinciService.newInstance() as DavinciService
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.davinciService} failed!")
                    }
                }
            }
            return davinciService
        }

        private var davinciAd: DavinciAd? = null

        /**
         * 创建支持缓存的davinci ad
         */
        @JvmStatic
        fun provideDavinciAd(): DavinciAd? {
            if (davinciAd != null) {
                return davinciAd
            }
            synchronized(DavinciComponents) {
                option?.let {
                    davinciAd = try {
                        // The ad class on the option is nullable. When it is null the result is
                        // null, so every later call takes the locked path again and still returns
                        // null.
                        it.davinciAd?.newInstance() as DavinciAd?
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.davinciAd} failed!")
                    }
                }
            }
            return davinciAd
        }

        private var statistic: EventTracker? = null

        @JvmStatic
        fun provideStatistic(): EventTracker? {
            if (statistic != null) {
                return statistic
            }
            synchronized(DavinciComponents) {
                option?.let {
                    statistic = try {
                        // Same nullable-class rule as the ad provider: with no tracker class
                        // configured, this returns null on every call.
                        it.statisticClass?.newInstance() as EventTracker?
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.statisticClass} failed!")
                    }
                }
            }
            return statistic
        }

        private var dialogFactory: DialogFactory? = null

        @JvmStatic
        fun provideDialogFactory(): DialogFactory? {
            if (dialogFactory != null) {
                return dialogFactory
            }
            synchronized(DavinciComponents) {
                option?.let {
                    dialogFactory = try {
                        it.dialogFactory.newInstance() as DialogFactory
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.dialogFactory} failed!")
                    }
                }
            }
            return dialogFactory
        }

        private var imagePicker: ImagePicker? = null

        @JvmStatic
        fun provideImagePicker(): ImagePicker? {
            if (imagePicker != null) {
                return imagePicker
            }
            synchronized(DavinciComponents) {
                option?.let {
                    imagePicker = try {
                        // A null picker class leaves the cache empty, and callers must handle a
                        // null picker.
                        it.imagePicker?.newInstance() as ImagePicker?
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.imagePicker} failed!")
                    }
                }
            }
            return imagePicker
        }

        private var segment: MaskProcessor? = null

        @JvmStatic
        fun provideSegment(): MaskProcessor? {
            if (segment != null) {
                return segment
            }
            synchronized(DavinciComponents) {
                option?.let {
                    segment = try {
                        // The mask processor is optional in the same way, and returns null when no
                        // segment class is configured.
                        it.segmentClass?.newInstance() as MaskProcessor?
                    } catch (e: Exception) {
                        throw RuntimeException("newInstance from ${it.segmentClass} failed!")
                    }
                }
            }
            return segment
        }

    }
}
