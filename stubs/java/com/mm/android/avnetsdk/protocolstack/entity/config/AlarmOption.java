// Stand-in for the vendor SDK's AlarmOption: one alarm input: switch, name, sensor and linked actions.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class AlarmOption {
	public boolean enable;
	public String name;
	public String senseMethod;
	public String sensorType;
	public EventHandler eventHandler;
}
