package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for stored entities: keeps a map of field values used by subclasses and a separate map of
 * extension values that callers attach freely.
 */
public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String,Object> fieldValues;
    private Map<String,Object> extendValues;
    
    public BaseEntity(){
    	fieldValues = new HashMap<String, Object>();
    	extendValues = new HashMap<String, Object>();
    }
    
    /**
     * An empty or null field name is rejected; a null value is stored as a mapping.
     */
    void setFieldValue(String filedName ,Object value){
    	if(TextUtils.isEmpty(filedName))
    		throw new IllegalArgumentException();
    	fieldValues.put(filedName, value);
    }
    
    Object getFieldValue(String filedName){
    	Object value = fieldValues.get(filedName);
    	return value;
    }
    
    void removeFieldValue(String filedName){
    	fieldValues.remove(filedName);
    }
    
    void clearFieldValues(){
    	fieldValues.clear();
    }
    
    /**
     * 设置扩展属性
     * @param filedName
     * @param value
     */
    public void setExtendValue(String filedName ,Object value){
    	if(TextUtils.isEmpty(filedName))
    		throw new IllegalArgumentException();
    	extendValues.put(filedName, value);
    }
    
    /**
     * 获取扩展属性值
     * @param filedName
     * @return
     */
    public Object getExtendValue(String filedName){
    	Object value = extendValues.get(filedName);
    	return value;
    }
    
    /**
     * 移除扩展属性
     * @param filedName
     */
    public void removeExtendValue(String filedName){
    	extendValues.remove(filedName);
    }
    
    /**
     * 清除所有扩展属性值
     */
    public void clearExtendValues(){
    	extendValues.clear();
    }
}
