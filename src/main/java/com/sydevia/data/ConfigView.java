/*
 * Binds one Android view, named by a resource id inside an Activity, to a field name, and sends
 * that view's visibility, enabled state and value reads and writes to a UIManager. Each
 * constructor builds a lookup key from a prefix, the given parts and the field name. A reflected
 * getter and setter can be attached afterwards, along with the object they belong to. The getter
 * and setter share one object slot, so whichever of the two setters is called last decides which
 * object getInstanceObj returns.
 */
package com.sydevia.data;

import android.app.Activity;

import com.sydevia.manager.UIManager;

import java.lang.reflect.Method;

/**
 *  页面组件显示配置:
 *
 */
public class ConfigView
{
    /**
     * Object paired with the reflected getter and setter; both setGetMethod and setSetMethod
     * overwrite it.
     */
    private Object mInstanceObj;
    private Method mGetMethod, mSetMethod;
    private Object[] mExFieldNames;
    private String mKey;
    private String mFieldName;
    private String mClassName;
    /**
     * Cached flag that only setEnable updates; isEnable returns it without asking the view.
     */
    private boolean mIsEnable;
    private int  mId;
    private Activity mAct;
    private UIManager mManager;
    private boolean mIsAbility;

    public ConfigView(Activity act, int id, String fieldname, String key, Object... objstr)
    {
        mIsEnable = false;
        mIsAbility = false;
        mClassName  = "";
        mManager = new UIManager();
        mAct = act;
        mFieldName = fieldname;
        mId = id;
        // A "$" goes before every part except the first, and also before a first part that is an
        // Integer. For key "cfg", parts (SomeClass.class, 2) and field "name", the class name
        // becomes "cfg:SomeClass$2" and the key "cfg:SomeClass$2$name". A single part 5 gives
        // "cfg:$5", and no parts give "cfg:" and key "cfg:$name".
        for(Object obj : objstr)
        {
            if((mClassName.length() > 0) || (obj instanceof Integer))
            {
                mClassName += "$";
            }

            // A Class contributes only its simple name, and any other part contributes its string
            // form.
            if(obj instanceof Class)
            {
                mClassName += ((Class)obj).getSimpleName();
            }
            else
            {
                mClassName += obj;
            }
        }
        mClassName = key + ":" + mClassName;
        mKey = mClassName + "$" + mFieldName;
    }

    /**
     * Builds the key the same way as the first constructor, and also stores the isability flag.
     */
    public ConfigView(Activity act, int id,boolean isability, String fieldname, String key, Object... objstr)
    {
        mIsEnable = false;
        mIsAbility = false;
        mClassName  = "";
        mManager = new UIManager();
        mAct = act;
        mFieldName = fieldname;
        mId = id;
        // Replaces the false assigned a few lines above.
        mIsAbility = isability;
        for(Object obj : objstr)
        {
            if((mClassName.length() > 0) || (obj instanceof Integer))
            {
                mClassName += "$";
            }

            if(obj instanceof Class)
            {
                mClassName += ((Class)obj).getSimpleName();
            }
            else
            {
                mClassName += obj;
            }
        }

        mClassName = key + ":" + mClassName;
        mKey = mClassName + "$" + mFieldName;
    }

    /**
     * Also replaces the shared object, so a later setSetMethod call with another object changes
     * what getInstanceObj returns for the getter too.
     */
    public void setGetMethod(Object obj, Method m)
    {
        mInstanceObj = obj;
        mGetMethod = m;
    }

    public Method getGetMethod()
    {
        return mGetMethod;
    }

    public void setSetMethod(Object obj, Method m)
    {
        mInstanceObj = obj;
        mSetMethod = m;
    }

    public Method getSetMethod()
    {
        return mSetMethod;
    }

    /**
     * Asks UIManager on each call using the stored activity and id; nothing is cached here.
     */
    public boolean isVisible()
    {
        return mManager.isVisible(mAct, mId);
    }


    public void setVisible(boolean visible)
    {
        mManager.setVisible(mAct, mId, visible);
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * Stores the flag first, then applies it to the view through UIManager.
     */
    public void setEnable(boolean isEnable) {
        this.mIsEnable = isEnable;
        mManager.setEnable(mAct, mId, isEnable);
    }

    public String getClassName()
    {
        return mClassName;
    }

    /**
     * Changes only the class name; mKey, built in the constructor, is not recomputed, and
     * setFieldName behaves the same way.
     */
    public void setClassName(String classname)
    {
        mClassName = classname;
    }

    public void setFieldName(String fieldname)
    {
        mFieldName = fieldname;
    }

    public String getFieldName()
    {
        return mFieldName;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public Object getInstanceObj()
    {
        return mInstanceObj;
    }

    public Activity getActivity()
    {
        return mAct;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Picks the UIManager overload by the value's runtime type: Boolean, Integer or String. Any
     * other type, including null, returns false without touching the view.
     */
    public boolean setValue(Object value)
    {
        if(value instanceof Boolean)
        {
            return mManager.setValue(mAct, mId, ((Boolean)value).booleanValue());
        }
        else if(value instanceof Integer)
        {
            return mManager.setValue(mAct, mId, ((Integer)value).intValue());
        }
        else if(value instanceof String)
        {
            return mManager.setValue(mAct, mId, (String)value);
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取控件显示的值
     *
     * @return
     */
    public Object getValue()
    {
       // Returns whatever UIManager reads from the view with this id.
       return mManager.getValue(mAct,mId);
    }

    public boolean isAbility() {
        return mIsAbility;
    }
}
