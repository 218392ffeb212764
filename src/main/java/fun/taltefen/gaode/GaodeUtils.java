/*
 * Wraps a map web service's REST endpoints as static calls for geocoding, reverse geocoding, route
 * planning, straight-line distance, district lookup, IP location and weather. Each method fills a
 * parameter map that includes KEY, sends a GET to one endpoint constant built from BASE_URL, and
 * parses the response body as JSON. A status of "0" becomes an exception whose message is infocode
 * and info joined by "-", and @SneakyThrows lets that checked exception escape without a throws
 * clause. On success, methods return the raw JSON, the first element of a result array, or a short
 * Chinese summary. BASE_URL is read once when the class loads, so the gaode.url system property
 * must be set before the first call.
 */
package fun.taltefen.gaode;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * 在使用地图服务前，您需要在【高德开放平台】注册成为开发者，
 * 并创建应用，之后系统会默认为您生成Key，
 * 将您需要使用的服务【绑定Key】后，即可使用。
 *
 */
public class GaodeUtils {


    /**
     * Every request sends this as the "key" query parameter.
     */
    private static final String KEY = "YOUR_AMAP_KEY";

    /**
     * 服务地址，可由系统属性 gaode.url 指定，默认 https://restapi.amap.com
     */
    private static final String BASE_URL = System.getProperty("gaode.url", "https://restapi.amap.com");

    /**
     * 请求 URL：https://restapi.amap.com/v3/geocode/geo
     */
    private static final String GEO = BASE_URL + "/v3/geocode/geo";

    /**
     * 请求 URL：https://restapi.amap.com/v3/geocode/regeo
     */
    private static final String REGEO = BASE_URL + "/v3/geocode/regeo";

    /**
     * 请求 URL：https://restapi.amap.com/v5/direction/walking
     */
    private static final String WALKING = BASE_URL + "/v5/direction/walking";

    /**
     * 请求 URL：https://restapi.amap.com/v5/direction/bicycling
     */
    private static final String BICYCLING = BASE_URL + "/v5/direction/bicycling";

    /**
     * 请求 URL：https://restapi.amap.com/v5/direction/electrobike
     */
    private static final String ELECTROBIKE = BASE_URL + "/v5/direction/electrobike";

    /**
     * 请求 URL：https://restapi.amap.com/v5/direction/driving
     */
    private static final String DRIVING = BASE_URL + "/v5/direction/driving";

    /**
     * 请求 URL：https://restapi.amap.com/v3/distance
     */
    private static final String DISTANCE = BASE_URL + "/v3/distance";

    /**
     * 请求 URL：https://restapi.amap.com/v3/config/district
     */
    private static final String DISTRICT = BASE_URL + "/v3/config/district";

    /**
     * 请求 URL：https://restapi.amap.com/v3/ip
     */
    private static final String IP = BASE_URL + "/v3/ip";

    /**
     * 请求 URL：https://restapi.amap.com/v3/weather/weatherInfo
     */
    private static final String WEATHERINFO = BASE_URL + "/v3/weather/weatherInfo";


    /**
     * @param address 结构化地址信息 规则遵循：国家、省份、城市、区县、城镇、乡村、街道、门牌号码、屋邨、大厦。
     * @return 经纬度 规则：经度，纬度。 经度在前，纬度在后，经纬度间以“，”分割，经纬度小数点后不要超过 6 位。举例：116.478940,39.997761
     */
    @SneakyThrows
    public static String geo(String address) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("address", address);
        // HttpUtil.get sends the map entries as query parameters and returns the body as a string,
        // which is then parsed as a JSON object.
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(GEO, paramMap));
        // Suppose infocode is 10001 and info is "X": the exception message is then "10001-X".
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else if ("0".equals(jsonObject.getString("count"))) {
            return "";
        } else {
            // When several geocodes match, only the first one is used, and its "location" is
            // returned as it stands.
            return jsonObject.getJSONArray("geocodes").getJSONObject(0).getString("location");
        }
    }

    /**
     * @param location 规则：经度，纬度。 经度在前，纬度在后，经纬度间以“，”分割，经纬度小数点后不要超过 6 位。举例：116.478940,39.997761
     * @param radius   不填默认为“1000”
     */
    @SneakyThrows
    public static JSONObject regeo(String location, String radius) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("location", location);
        // A null, empty or whitespace-only radius falls back to "1000".
        paramMap.put("radius", StringUtils.isNotBlank(radius) ? radius : "1000");
        // These two values are fixed on every call, and callers cannot change them.
        paramMap.put("extensions", "all");
        paramMap.put("roadlevel", "0");
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(REGEO, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else {
            // The whole response is returned, with its status fields still in it.
            return jsonObject;
        }
    }


    /**
     * @param type        路线规划地址，参照URL
     * @param origin      起点经纬度 规则：起点经度,纬度。经度与纬度间以“，”分割，小数点后不超过6位 示例：116.405467,39.907761。起终点参数支持 POI ID 表示
     * @param destination 终点经纬度 规则：终点经度,纬度。经度与纬度间以“，”分割，小数点后不超过6位 示例：116.405467,39.907761。起终点参数支持 POI ID 表示
     */
    @SneakyThrows
    public static String routePlanning(String type, String origin, String destination) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("origin", origin);
        paramMap.put("destination", destination);
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(type, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // Only the first of the returned paths is summarised.
            JSONObject path = jsonObject.getJSONObject("route").getJSONArray("paths").getJSONObject(0);
            // The distance is divided by 1000 in floating point, so 2350 becomes 2.35.
            Double distance = path.getLongValue("distance") / 1000D;
            // If the path has a "cost" object its duration is used, otherwise the path's own
            // duration. Seconds become whole minutes by integer division, so 179 seconds gives 2
            // minutes.
            Long duration = ObjectUtil.isNotNull(path.getJSONObject("cost")) ? path.getJSONObject("cost").getLongValue("duration") / 60L : path.getLongValue("duration") / 60L;
            // Each step is turned back into a JSON object from its string form, and the steps'
            // instructions are joined with a full-width comma.
            String instruction = path.getJSONArray("steps").stream().map(e -> JSONObject.parseObject(e.toString()).getString("instruction")).collect(Collectors.joining("，"));
            stringBuffer.append("此方案距离为" + distance + "千米，");
            // For driving, the duration is still computed but left out, so the text is only the
            // distance followed by the steps. For other modes it reads, for example,
            // "此方案距离为2.35千米，预计耗时12分钟，" followed by the steps.
            if (!DRIVING.equals(type)) {
                stringBuffer.append("预计耗时" + duration + "分钟，");
            }
            stringBuffer.append(instruction);
            return stringBuffer.toString();
        }
    }


    /**
     * @param origin      起点经纬度 规则：起点经度,纬度。经度与纬度间以“，”分割，小数点后不超过6位 示例：116.405467,39.907761。起终点参数支持 POI ID 表示
     * @param destination 终点经纬度 规则：终点经度,纬度。经度与纬度间以“，”分割，小数点后不超过6位 示例：116.405467,39.907761。起终点参数支持 POI ID 表示
     */
    @SneakyThrows
    public static String distance(String origin, String destination) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("origins", origin);
        // The origin goes under the "origins" parameter name, while the destination goes under the
        // singular "destination".
        paramMap.put("destination", destination);
        // 0：直线距离
        paramMap.put("type", "0");
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(DISTANCE, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else {
            // Only the first entry in "results" is read.
            JSONObject result = jsonObject.getJSONArray("results").getJSONObject(0);
            // A distance of 1500 gives "1.5千米".
            Double distance = result.getLongValue("distance") / 1000D;
            return distance + "千米";
        }
    }


    /**
     * @param keywords 关键字
     */
    @SneakyThrows
    public static JSONObject district(String keywords) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("keywords", keywords);
        // Every call requests subdistrict level "3", and only the first entry of "districts" is
        // returned.
        paramMap.put("subdistrict", "3");
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(DISTRICT, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else {
            return jsonObject.getJSONArray("districts").getJSONObject(0);
        }
    }


    /**
     * Resolves an IP to its province and city and returns them as "province|city". A value of "[]"
     * is dropped, so a province with a city of "[]" yields just the province, and two "[]" values
     * yield "".
     */
    @SneakyThrows
    public static String ip(String ip) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("ip", ip);
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(IP, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else {
            String province = jsonObject.getString("province");
            String city = jsonObject.getString("city");
            // 空的省份或城市以 "[]" 返回，拼接时跳过
            return Arrays.asList(new String[]{province, city}).stream().filter(e -> !"[]".equals(e)).collect(Collectors.joining("|"));
        }
    }


    /**
     * @param city       城市编码 规则：输入城市的adcode
     * @param extensions 气象类型 规则：可选值：base/all;base:返回实况天气;all:返回预报天气;
     */
    @SneakyThrows
    public static JSONObject weatherInfo(String city, String extensions) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("key", KEY);
        paramMap.put("city", city);
        paramMap.put("extensions", extensions);
        JSONObject jsonObject = JSONObject.parseObject(HttpUtil.get(WEATHERINFO, paramMap));
        if ("0".equals(jsonObject.getString("status"))) {
            throw new Exception(jsonObject.getInteger("infocode") + "-" + jsonObject.getString("info"));
        } else if ("all".equals(extensions)) {
            return jsonObject.getJSONArray("forecasts").getJSONObject(0);
        } else {
            return jsonObject.getJSONArray("lives").getJSONObject(0);
        }
    }


}
