/*
 * Carries a typed message that EventBus subscribers such as SettingsActivity receive. The type
 * field picks one of the TYPE_ constants, and the other fields are optional slots that each
 * constructor fills in its own mix. Any slot a constructor skips keeps its Java default of null, 0
 * or false, so receivers must know from the type which slots hold real data.
 */
package com.brinedor.superflashlight.event;

import java.io.Serializable;

public class EventMessage implements Serializable {
    public static final int TYPE_SWITCH_STATE = 1;
    public static final int TYPE_POWER_LEVEL = 2;
    public static final int TYPE_REQUEST_STATE = 3;
    public static final int TYPE_SERVICE_STATE = 4;
    public static final int TYPE_CLOSE_SETTINGS = 5;    //关闭设置界面
    public static final int TYPE_FLASH_STATE = 6;
    /**
     * Receivers branch on this value; SettingsActivity only acts on TYPE_CLOSE_SETTINGS.
     */
    public int type;
    public String message;
    public Object payload;
    public int intValue;
    public boolean flag;

    public EventMessage(int eventType) {
        this.type = eventType;
    }

    public EventMessage(int eventType, int intValue) {
        this.type = eventType;
        this.intValue = intValue;
    }
    public EventMessage(int eventType,String message) {
        this.type = eventType;
        this.message = message;
    }
    /**
     * Takes the payload before the type, unlike the other constructors, so argument order decides
     * the overload: new EventMessage(5, obj) with an Object argument reaches the (int, Object)
     * form, not this one.
     */
    public EventMessage(Object payload, int type) {
        this.payload = payload;
        this.type = type;
    }

    public EventMessage(int eventType,int intValue,String message) {
        this.type = eventType;
        this.intValue = intValue;
        this.message = message;
    }

    public EventMessage(int eventType,String message,Object obj) {
        this.type = eventType;
        this.message = message;
        this.payload=obj;
    }
    public EventMessage(int eventType,boolean flag,int intValue,Object payload) {
        this.type = eventType;
        this.flag=flag;
        this.intValue = intValue;
        this.payload=payload;
    }

    public EventMessage(int type, boolean flag, int intValue) {
        this.type = type;
        this.flag = flag;
        this.intValue = intValue;
    }

    public EventMessage(int eventType,boolean flag,Object payload) {
        this.type = eventType;
        this.flag=flag;
        this.payload=payload;
    }
    public EventMessage(int eventType,Object payload) {
        this.type = eventType;
        this.payload=payload;
    }
    public EventMessage(int eventType,boolean flag) {
        this.type = eventType;
        this.flag=flag;
    }

    /**
     * These accessors read and write the public fields directly and add no checks.
     */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
