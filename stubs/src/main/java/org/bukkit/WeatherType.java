// Stand-in for Paper's org.bukkit.WeatherType, not the real API.
package org.bukkit;

public enum WeatherType { CLEAR, DOWNFALL }
