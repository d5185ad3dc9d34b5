/*
 * Index lookups only; ksoap2's SoapObject also finds properties by name and has getName and
 * getNamespace.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2 (stubs/): a named element with ordered, named properties.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String namespace() {
		return namespace;
	}

	public String toXmlName() {
		return name;
	}

	public String propertyName(int index) {
		return names.get(index);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append("{");
		for (int i = 0; i < values.size(); i++) {
			s.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		}
		return s.append("}").toString();
	}
}
