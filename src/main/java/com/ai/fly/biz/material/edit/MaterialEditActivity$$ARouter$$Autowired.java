package com.ai.fly.biz.material.edit;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * ARouter's injector of MaterialEditActivity's {@code @Autowired} fields, as arouter-compiler writes
 * it (the processor does not run in this build): an extra that is absent keeps the field's value.
 */
public class MaterialEditActivity$$ARouter$$Autowired implements ISyringe {

    @Override
    public void inject(Object target) {
        MaterialEditActivity activity = (MaterialEditActivity) target;
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            activity.materialId = extras.getString("bi_id", activity.materialId);
        }
    }
}
