package io.galvafen.telnetia.bean;

/**
 * The weather of one day: its text, the temperature range in °C and an icon URL.
 */
public class WeatherInfo {

    private String weather;
    private int minC;
    private int maxC;
    private String iconUrl;

    public String getWeather() {
        return weather;
    }

    public int getMinC() {
        return minC;
    }

    public int getMaxC() {
        return maxC;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
