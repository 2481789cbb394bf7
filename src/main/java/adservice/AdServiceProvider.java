package adservice;

import com.dralavo.ad.AdService;

/**
 * Holds the app's one {@link AdService}. The service class is set once at start-up
 * (AdInitHelper) and the instance is created on first use.
 *
 * Written in Java because callers reach it in every shape at once: Kotlin uses both
 * {@code getAdService()} and the {@code adService} property, Java uses {@code instance.get()},
 * {@code INSTANCE.get()} and {@code Companion.getInstance()}.
 */
public final class AdServiceProvider {

    public static final AdServiceProvider instance = new AdServiceProvider();

    public static final AdServiceProvider INSTANCE = instance;

    public static final Companion Companion = new Companion();

    private Class<? extends AdService> serviceClass;

    private AdService adService;

    private AdServiceProvider() {
    }

    public static AdServiceProvider getInstance() {
        return instance;
    }

    public static AdServiceProvider getProvider() {
        return instance;
    }

    public AdServiceProvider get() {
        return this;
    }

    /**
     * A different class drops the instance made from the previous one.
     */
    public synchronized void setServiceClass(Class<? extends AdService> serviceClass) {
        if (this.serviceClass != serviceClass) {
            this.serviceClass = serviceClass;
            this.adService = null;
        }
    }

    /**
     * Null until a service class has been set.
     */
    public synchronized AdService getAdService() {
        if (adService == null && serviceClass != null) {
            try {
                adService = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
            }
        }
        return adService;
    }

    public AdService adService() {
        return getAdService();
    }

    public static final class Companion {
        private Companion() {
        }

        public AdServiceProvider getInstance() {
            return instance;
        }
    }
}
