package com.ai.fly.material.home.category;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * ARouter's injector of MaterialCategoryActivity's {@code @Autowired} fields, as arouter-compiler
 * writes it (the processor does not run in this build): an extra that is absent keeps the field's
 * value.
 */
public class MaterialCategoryActivity$$ARouter$$Autowired implements ISyringe {

    @Override
    public void inject(Object target) {
        MaterialCategoryActivity activity = (MaterialCategoryActivity) target;
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            activity.undoType = extras.getString("type", activity.undoType);
            activity.undoName = extras.getString("name", activity.undoName);
        }
    }
}
