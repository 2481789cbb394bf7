package com.dralavo.templatemaker.collection;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for ITmpBgCollectionRepository; it builds the TmpBgCollectionRepositoryImpl registered for it with @ServiceRegister.
 */
public final class ITmpBgCollectionRepository$$AxisBinder implements AxisProvider<ITmpBgCollectionRepository> {

    @Override
    public ITmpBgCollectionRepository buildAxisPoint(final Class<ITmpBgCollectionRepository> clazz) {
        return new TmpBgCollectionRepositoryImpl();
    }
}
