// Working replacement for the MailChimp API library's rsg.mailchimp.api.RPCStructConverter: fills an
// object's public fields from the XML-RPC struct members of the same names.
package rsg.mailchimp.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public abstract class RPCStructConverter {

	/**
	 * @param key the member of the struct that holds this object's struct, or null for the struct itself
	 * @param struct the struct as the XML-RPC client returns it
	 */
	@SuppressWarnings("rawtypes")
	public void populateFromRPCStruct(String key, Map struct) {
		Object values = key == null ? struct : struct.get(key);
		if (!(values instanceof Map)) {
			return;
		}
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !((Map) values).containsKey(field.getName())) {
				continue;
			}
			Object value = ((Map) values).get(field.getName());
			try {
				if (field.getType() == String.class) {
					field.set(this, value == null ? null : value.toString());
				} else if (field.getType() == int.class && value instanceof Number) {
					field.setInt(this, ((Number) value).intValue());
				} else if (field.getType() == boolean.class && value instanceof Boolean) {
					field.setBoolean(this, (Boolean) value);
				} else if (field.getType().isInstance(value)) {
					field.set(this, value);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
