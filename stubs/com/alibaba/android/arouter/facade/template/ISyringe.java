package com.alibaba.android.arouter.facade.template;

/**
 * Stand-in for ARouter's field injector, implemented by the generated $$ARouter$$Autowired classes.
 */
public interface ISyringe {
    void inject(Object target);
}
