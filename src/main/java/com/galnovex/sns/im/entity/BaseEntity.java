/*
 * Abstract base for the entity classes, holding two string-keyed maps. The first holds field
 * values that only code in this package can reach. The second holds extension values that callers
 * may attach to any entity. Both maps are created empty in the constructor and no shown code
 * replaces them, so subclasses can read and write them from their own constructors.
 */
package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private store; the group member class keeps its name and photo here instead of in
     * fields. Keys must be non-empty, while null values are accepted.
     */
    private Map<String,Object> fieldValues;
    private Map<String,Object> extendValues;
    
    public BaseEntity(){
    	fieldValues = new HashMap<String, Object>();
    	extendValues = new HashMap<String, Object>();
    }
    
    /**
     * TextUtils.isEmpty rejects both null and "" with IllegalArgumentException before anything is
     * written; an existing key is overwritten.
     */
    void setFieldValue(String fieldName ,Object value){
    	if(TextUtils.isEmpty(fieldName))
    		throw new IllegalArgumentException();
    	fieldValues.put(fieldName, value);
    }
    
    Object getFieldValue(String fieldName){
    	return fieldValues.get(fieldName);
    }
    
    void removeFieldValue(String fieldName){
    	fieldValues.remove(fieldName);
    }
    
    void clearFieldValues(){
    	fieldValues.clear();
    }
    
    /**
     * 设置扩展属性
     * @param fieldName
     * @param value
     */
    public void setExtendValue(String fieldName ,Object value){
    	// Same non-empty key rule as setFieldValue.
    	if(TextUtils.isEmpty(fieldName))
    		throw new IllegalArgumentException();
    	extendValues.put(fieldName, value);
    }
    
    /**
     * 获取扩展属性值
     * @param fieldName
     * @return
     */
    public Object getExtendValue(String fieldName){
    	return extendValues.get(fieldName);
    }
    
    /**
     * 移除扩展属性
     * @param fieldName
     */
    public void removeExtendValue(String fieldName){
    	extendValues.remove(fieldName);
    }
    
    /**
     * 清除所有扩展属性值
     */
    public void clearExtendValues(){
    	extendValues.clear();
    }
}
