package fun.taltefen.gaode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import amap.AmapServer;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GaodeUtilsTest {

    private static HttpServer server;

    private static String url;

    @BeforeAll
    static void startServer() throws IOException {
        server = AmapServer.start(0);
        url = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("gaode.url", url);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void geo() {
        assertEquals("116.397755,39.903179", GaodeUtils.geo("天安门广场"));
        assertEquals("", GaodeUtils.geo("火星基地"));
    }

    @Test
    void statusZeroThrowsInfocodeAndInfo() {
        Exception e = assertThrows(Exception.class, () -> GaodeUtils.geo(" "));
        assertEquals("20001-MISSING_REQUIRED_PARAMS", e.getMessage());
    }

    @Test
    void regeo() {
        JSONObject regeo = GaodeUtils.regeo("121.495,31.24", "1000");
        assertEquals("1", regeo.getString("status"));
        assertEquals("浦东新区", regeo.getJSONObject("regeocode").getJSONObject("addressComponent").getString("district"));
        assertEquals(0, GaodeUtils.regeo("121.495,31.24", "100").getJSONObject("regeocode").getJSONArray("pois").size());
        assertEquals(2, GaodeUtils.regeo("121.495,31.24", " ").getJSONObject("regeocode").getJSONArray("pois").size());
    }

    @Test
    void routePlanning() {
        assertEquals("此方案距离为17.374千米，预计耗时241分钟，向西步行7408米，向北步行9966米",
                GaodeUtils.routePlanning(url + "/v5/direction/walking", "116.397755,39.903179", "116.310905,39.992806"));
        assertEquals("此方案距离为17.374千米，预计耗时72分钟，向西骑行7408米，向北骑行9966米",
                GaodeUtils.routePlanning(url + "/v5/direction/bicycling", "116.397755,39.903179", "116.310905,39.992806"));
        assertEquals("此方案距离为1.101千米，向东行驶896米，向南行驶205米",
                GaodeUtils.routePlanning(url + "/v5/direction/driving", "121.490317,31.241701", "121.499740,31.239853"));
    }

    @Test
    void distance() {
        assertEquals("1067.079千米", GaodeUtils.distance("116.397755,39.903179", "121.490317,31.241701"));
    }

    @Test
    void districtNestsThreeLevels() {
        JSONObject country = GaodeUtils.district("中华人民共和国");
        JSONObject city = country.getJSONArray("districts").getJSONObject(0).getJSONArray("districts").getJSONObject(0);
        assertEquals("东城区", city.getJSONArray("districts").getJSONObject(0).getString("name"));
    }

    @Test
    void ip() {
        assertEquals("北京市|北京市", GaodeUtils.ip("114.247.50.2"));
        assertEquals("", GaodeUtils.ip("127.0.0.1"));
    }

    @Test
    void weatherInfo() {
        JSONObject live = GaodeUtils.weatherInfo("330106", "base");
        assertEquals("330106", live.getString("adcode"));
        assertTrue(live.containsKey("temperature"));
        JSONObject forecast = GaodeUtils.weatherInfo("330106", "all");
        assertEquals(4, forecast.getJSONArray("casts").size());
        assertFalse(forecast.containsKey("temperature"));
    }
}
