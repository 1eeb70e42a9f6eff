package com.elrovan.wear.zicam;

public class GPS {
    /**
     * This buffer is shared across calls, which is why convert() is synchronized.
     */
    private static StringBuilder sb = new StringBuilder(20);
  
/**
 * Returns the reference of a latitude value.
 * @param latitude Latitude value
 * @return "S" for a negative latitude, otherwise "N"
*/
    public static String latitudeRef(double latitude) {
        return latitude < 0.0d ? "S" : "N";
    }
 
/**
 * Returns the reference of a longitude value.
 * @param longitude Longitude value
 * @return "W" for a negative longitude, otherwise "E"
*/
  public static String longitudeRef(double longitude) {
        return longitude < 0.0d ? "W" : "E";
    }
 
/**
 * convert latitude into DMS (degree minute second) format. For instance<br/>
 * -79.948862 becomes<br/>
 *  79/1,56/1,55903/1000,<br/>
 * It works for latitude and longitude<br/>
 * @param latitude could be longitude.
 */
    synchronized public static final String convert(double latitude) {
        // The sign is dropped, and the hemisphere comes from latitudeRef() or longitudeRef().
        // Minutes and seconds are truncated, not rounded, and seconds are kept in thousandths:
        // 55.9032 s is written 55903/1000.
        latitude = Math.abs(latitude);
        int degree = (int) latitude;
        latitude *= 60;
        latitude -= (degree * 60.0d);
        int minute = (int) latitude;
        latitude *= 60;
        latitude -= (minute * 60.0d);
        int second = (int) (latitude*1000.0d);
        sb.setLength(0);
        sb.append(degree);
        sb.append("/1,");
        sb.append(minute);
        sb.append("/1,");
        sb.append(second);
        sb.append("/1000,");
        return sb.toString();
    }
}
