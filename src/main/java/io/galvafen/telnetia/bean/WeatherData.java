package io.galvafen.telnetia.bean;

/**
 * Payload of the weather reply. weatherInfo is null when the server has no weather for the day.
 */
public class WeatherData {

    private WeatherInfo weatherInfo;

    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }
}
