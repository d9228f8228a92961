/*
 * Maps the pingback column for greenDAO: a JSONObject is stored as its string form and parsed back
 * on read, where unparseable text becomes an empty, logged JSONObject.
 */
package com.dratavia.kidreading.pingback;

import com.dratavia.kidreading.basic.log.Logger;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONObject;

public class JsonObjectConverter implements PropertyConverter<JSONObject,String> {

    @Override
    public JSONObject convertToEntityProperty(String databaseValue) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(databaseValue);
        } catch (Exception e) {
            // Swallowing the error keeps one bad row from failing a whole query.
            jsonObject = new JSONObject();
            Logger.tag("JSONObjectConverter").error(e, "JSONObjectConverter convertToEntityProperty 转换错误 msg = " + e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public String convertToDatabaseValue(JSONObject entityProperty) {
        return entityProperty.toString();
    }
}
