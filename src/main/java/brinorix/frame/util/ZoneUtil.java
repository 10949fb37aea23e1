/*
 * Keeps one shared static map from zone IDs to 29-character rule strings, filled in the static
 * block and changeable through setZone, and turns an entry into a SimpleTimeZone in getTimeZone.
 * getTimeZone reads a signed raw offset and, when both month fields fall in 1 to 12, a daylight
 * rule built from start and end month, day, time, time mode and signed week code, with one hour of
 * savings. setDefault builds the zone the same way and installs it as the JVM-wide default, so a
 * custom rule must be stored before that call.
 */
package brinorix.frame.util;

import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zone setting.
 *
 * <p>
 * This class maps time zone IDs to rule strings and builds the matching
 * time zone, which can also be set as the default time zone.
 */
public class ZoneUtil {

    /**
     * Zone table.
     */
    private static HashMap<String, String> zoneTable = new HashMap<String, String>();

    /**
     * Zone table initialized by codes.
     */
    static {
        // UTC-12
        zoneTable.put("utc-1200000", "-1200000000001+00000000001+00");
        // UTC-11
        zoneTable.put("utc-1100000", "-1100000000001+00000000001+00");
        // UTC-10
        zoneTable.put("utc-1000000", "-1000000000001+00000000001+00");
        // UTC-9
        zoneTable.put("utc-0900000", "-0900030002001+14110002001+07");
        // UTC-8
        zoneTable.put("utc-0800000", "-0800030002001+14110002001+07");
        // Keys carry the offset sign and hhmm, and the last three digits only tell apart entries
        // with the same offset. Here the start is month 04, week code +07 (weekNum 1, weekDay 1),
        // giving the first Sunday on or after the 1st at 02:00, and the end is month 10, week code
        // -07, giving the last Sunday.
        zoneTable.put("utc-0800001", "-0800040002001+07100002001-07");
        // UTC-7
        zoneTable.put("utc-0700000", "-0700030002001+14110002001+07");
        zoneTable.put("utc-0700001", "-0700040002001+07100002001-07");
        // Both month fields are 00, so getTimeZone builds a zone with a fixed offset of -7 hours
        // and no daylight time.
        zoneTable.put("utc-0700002", "-0700000000001+00000000001+00");
        // UTC-6
        zoneTable.put("utc-0600000", "-0600040002001+07100002001-07");
        zoneTable.put("utc-0600001", "-0600000000001+00000000001+00");
        zoneTable.put("utc-0600002", "-0600030002001+14110002001+07");
        zoneTable.put("utc-0600003", "-0600000000001+00000000001+00");
        // UTC-5
        zoneTable.put("utc-0500000", "-0500000000001+00000000001+00");
        zoneTable.put("utc-0500001", "-0500030002001+14110002001+07");
        zoneTable.put("utc-0500002", "-0500030002001+14110002001+07");
        // UTC-4:30
        zoneTable.put("utc-0430000", "-0430000000001+00000000001+00");
        // UTC-4
        zoneTable.put("utc-0400000", "-0400030002001+14110002001+07");
        zoneTable.put("utc-0400001", "-0400100000001+21000000001+21");
        zoneTable.put("utc-0400002", "-0400000000001+00000000001+00");
        zoneTable.put("utc-0400003", "-0400090000001+14030000001+14");
        zoneTable.put("utc-0400004", "-0400100000001+07040000001+14");
        // UTC-3:30
        zoneTable.put("utc-0330000", "-0330030002001+14110002001+07");
        // UTC-3
        zoneTable.put("utc-0300000", "-0300100000001+21020000001+21");
        zoneTable.put("utc-0300001", "-0300000000001+00000000001+00");
        zoneTable.put("utc-0300002", "-0300030022001-06100023001-06");
        zoneTable.put("utc-0300003", "-0300000000001+00000000001+00");
        zoneTable.put("utc-0300004", "-0300100002001+07030002001+14");
        zoneTable.put("utc-0300005", "-0300000000001+00000000001+00");
        // UTC-2
        zoneTable.put("utc-0200000", "-0200000000001+00000000001+00");
        // UTC-1
        zoneTable.put("utc-0100000", "-0100000000001+00000000001+00");
        zoneTable.put("utc-0100001", "-0100030000001-07100001001-07");
        // UTC
        zoneTable.put("utc-0000000", "-0000030001001-07100002001-07");
        zoneTable.put("utc-0000001", "-0000030002001-07100003001-07");
        zoneTable.put("utc-0000002", "-0000000000001+00000000001+00");
        zoneTable.put("utc-0000003", "-0000000000001+00000000001+00");
        // UTC+1
        zoneTable.put("utc+0100000", "+0100030002001-07100003001-07");
        zoneTable.put("utc+0100001", "+0100030002001-07100003001-07");
        zoneTable.put("utc+0100002", "+0100030002001-07100003001-07");
        zoneTable.put("utc+0100003", "+0100030002001-07100003001-07");
        zoneTable.put("utc+0100004", "+0100090002001+07040002001+07");
        zoneTable.put("utc+0100005", "+0100000000001+00000000001+00");
        // UTC+2
        zoneTable.put("utc+0200000", "+0200030000001-07100000001-07");
        // Week code -05 gives weekNum 0 and weekDay 6, so both changes fall on the last day 6
        // (Calendar.FRIDAY) of months 03 and 10, at 00:00.
        zoneTable.put("utc+0200001", "+0200030000001-05100000001-05");
        zoneTable.put("utc+0200002", "+0200000000001+00000000001+00");
        zoneTable.put("utc+0200003", "+0200030002001-07100003001-07");
        zoneTable.put("utc+0200004", "+0200000000001+00000000001+00");
        zoneTable.put("utc+0200005", "+0200030003001-07100004001-07");
        zoneTable.put("utc+0200006", "+0200000000001+00000000001+00");
        zoneTable.put("utc+0200007", "+0200030003001-07100004001-07");
        zoneTable.put("utc+0200008", "+0200030002001-05100002001-07");
        zoneTable.put("utc+0200009", "+0200030003001-07100004001-07");
        zoneTable.put("utc+0200010", "+0200000000001+00000000001+00");
        // UTC+3
        zoneTable.put("utc+0300000", "+0300000000001+00000000001+00");
        zoneTable.put("utc+0300001", "+0300000000001+00000000001+00");
        zoneTable.put("utc+0300002", "+0300000000001+00000000001+00");
        zoneTable.put("utc+0300003", "+0300000000001+00000000001+00");
        zoneTable.put("utc+0300004", "+0300000000001+00000000001+00");
        zoneTable.put("utc+0300005", "+0300000000001+00000000001+00");
        // UTC+3:30
        zoneTable.put("utc+0330000", "+0330030000001+21090000001+16");
        // UTC+4
        zoneTable.put("utc+0400000", "+0400000000001+00000000001+00");
        zoneTable.put("utc+0400001", "+0400000000001+00000000001+00");
        zoneTable.put("utc+0400002", "+0400030004001-07100005001-07");
        zoneTable.put("utc+0400003", "+0400000000001+00000000001+00");
        zoneTable.put("utc+0400004", "+0400000000001+00000000001+00");
        zoneTable.put("utc+0400005", "+0400000000001+00000000001+00");
        // UTC+4:30
        zoneTable.put("utc+0430000", "+0430000000001+00000000001+00");
        // UTC+5
        zoneTable.put("utc+0500000", "+0500000000001+00000000001+00");
        zoneTable.put("utc+0500001", "+0500000000001+00000000001+00");
        zoneTable.put("utc+0500002", "+0500000000001+00000000001+00");
        // UTC+5:30
        zoneTable.put("utc+0530000", "+0530000000001+00000000001+00");
        zoneTable.put("utc+0530001", "+0530000000001+00000000001+00");
        // UTC+5:45
        zoneTable.put("utc+0545000", "+0545000000001+00000000001+00");
        // UTC+6
        zoneTable.put("utc+0600000", "+0600000000001+00000000001+00");
        zoneTable.put("utc+0600001", "+0600000000001+00000000001+00");
        zoneTable.put("utc+0600002", "+0600000000001+00000000001+00");
        // UTC+6:30
        zoneTable.put("utc+0630000", "+0630000000001+00000000001+00");
        // UTC+7
        zoneTable.put("utc+0700000", "+0700000000001+00000000001+00");
        zoneTable.put("utc+0700001", "+0700000000001+00000000001+00");
        // UTC+8
        zoneTable.put("utc+0800000", "+0800000000001+00000000001+00");
        zoneTable.put("utc+0800001", "+0800000000001+00000000001+00");
        zoneTable.put("utc+0800002", "+0800000000001+00000000001+00");
        zoneTable.put("utc+0800003", "+0800000000001+00000000001+00");
        zoneTable.put("utc+0800004", "+0800000000001+00000000001+00");
        zoneTable.put("utc+0800005", "+0800000000001+00000000001+00");
        // UTC+9
        zoneTable.put("utc+0900000", "+0900000000001+00000000001+00");
        zoneTable.put("utc+0900001", "+0900000000001+00000000001+00");
        zoneTable.put("utc+0900002", "+0900000000001+00000000001+00");
        // UTC+9:30
        zoneTable.put("utc+0930000", "+0930100002001+07040003001+07");
        zoneTable.put("utc+0930001", "+0930000000001+00000000001+00");
        // UTC+10
        zoneTable.put("utc+1000000", "+1000000000001+00000000001+00");
        zoneTable.put("utc+1000001", "+1000000000001+00000000001+00");
        zoneTable.put("utc+1000002", "+1000100002001+07040003001+07");
        zoneTable.put("utc+1000003", "+1000100002001+07040003001+07");
        zoneTable.put("utc+1000004", "+1000000000001+00000000001+00");
        // UTC+11
        zoneTable.put("utc+1100000", "+1100000000001+00000000001+00");
        zoneTable.put("utc+1100001", "+1100000000001+00000000001+00");
        // UTC+12
        zoneTable.put("utc+1200000", "+1200090002001-07040003001+07");
        zoneTable.put("utc+1200001", "+1200100002001-07010003001-07");
        zoneTable.put("utc+1200002", "+1200000000001+00000000001+00");
        zoneTable.put("utc+1200003", "+1200000000001+00000000001+00");
        // UTC+13
        zoneTable.put("utc+1300000", "+1300000000001+00000000001+00");
        zoneTable.put("utc+1300001", "+1300090000001-07040001001+07");
        // UTC+14
        zoneTable.put("utc+1400000", "+1400000000001+00000000001+00");
    }

    /**
     * UTC+0000
     */
    public static final String UTCZONE = "utc-0000003";

    /**
     * Set the time zone rule string for the given ID.
     *
     * @param id   ID of the time zone.
     * @param rule Time zone rule string.
     */
    public static void setZone(String id, String rule) {
        // Makes a new map when the field is null. The put replaces any rule already stored under
        // the same ID.
        if (zoneTable == null) {
            zoneTable = new HashMap<String, String>();
        }
        // No check is made on the rule, so a rule that is not 29 characters long later makes
        // getTimeZone return null for this ID.
        zoneTable.put(id, rule);
    }

    /**
     * Get the time zone rule string for the given ID.
     *
     * @param id ID of the time zone.
     * @return The time zone rule string, or null if none.
     */
    public static String getZone(String id) {
        // Returns null both when the table is missing and when the ID has no entry, so callers
        // cannot tell the two apart.
        if (zoneTable == null) {
            return null;
        }
        return zoneTable.get(id);
    }

    /**
     * Get the table of time zone rule strings keyed by ID.
     */
    public static HashMap<String, String> getZone() {
        // Hands out the live map held in the field, so entries added or removed through it change
        // what getZone(String) and getTimeZone see.
        return zoneTable;
    }

    /**
     * Set the time zone of the given ID as the default time zone.
     *
     * @param id ID of the time zone.
     * @return true if the default time zone was set.
     */
    public static boolean setDefault(String id) {
        // Null here means the ID is unknown or its rule was rejected, and in that case the default
        // zone is left unchanged.
        TimeZone timeZone = getTimeZone(id);
        if (timeZone != null) {
            // This changes the default for the whole JVM, not only for the calling thread.
            TimeZone.setDefault(timeZone);
            // getDefault hands back a copy, so the zone is compared by its ID and rules.
            TimeZone zone = TimeZone.getDefault();
            // SimpleTimeZone.equals compares the ID, the offset and every daylight rule field, so
            // true means the installed default matches the built zone.
            if (timeZone.equals(zone)) {
                return true;
            }
        }
        // Also reached if the default read back differs from the zone that was set.
        return false;
    }

    /**
     * Build the time zone for the given ID from its 29 character rule string:
     * sign and offset (hhmm), then start and end rules, each made of month,
     * day, time (hhmm), time mode, sign and week code.
     *
     * @param id ID of the time zone.
     * @return The time zone, or null if the ID or its rule is not usable.
     */
    public static TimeZone getTimeZone(String id) {
        // Starts as null so that every early exit returns null.
        SimpleTimeZone timeZone = null;
        if (id == null) {
            return timeZone;
        }
        String zone = getZone(id);
        // Only a stored rule of exactly 29 characters is parsed. A rule of that length with a
        // non-digit in a numeric field makes Integer.parseInt throw NumberFormatException instead
        // of returning null.
        if (zone != null && zone.length() == 29) {
            int month = 0;
            int day = 0;
            int time = 0;
            int week = 0;
            int weekMode = 1;
            int weekDay = 0;
            int weekNum = 0;
            int mode = 0;
            month = Integer.parseInt(zone.substring(5, 7));
            day = Integer.parseInt(zone.substring(7, 9));
            // The hhmm time becomes milliseconds. For example, 0200 gives 2 * 3600000 + 0 =
            // 7200000.
            time = Integer.parseInt(zone.substring(9, 11)) * 3600000 + Integer.parseInt(zone.substring(11, 13)) * 60000;
            mode = Integer.parseInt(zone.substring(13, 14));
            // The digit maps to the SimpleTimeZone mode constants: 1 stays STANDARD_TIME, 2 stays
            // UTC_TIME, and any other digit becomes WALL_TIME (0).
            if (mode == SimpleTimeZone.STANDARD_TIME) {
                mode = SimpleTimeZone.STANDARD_TIME;
            } else if (mode == SimpleTimeZone.UTC_TIME) {
                mode = SimpleTimeZone.UTC_TIME;
            } else {
                mode = SimpleTimeZone.WALL_TIME;
            }
            // The week code packs week count and weekday: weekNum = week / 7 and weekDay =
            // remainder + 1, so a code of 14 gives weekNum 2 and weekDay 1, and 16 gives weekNum 2
            // and weekDay 3. A code of 00 leaves weekDay at 0, for an exact day.
            week = Integer.parseInt(zone.substring(15, 17));
            // The sign before the week code picks counting from the month's end (-) or from its
            // start (+).
            if ("-".equals(zone.substring(14, 15))) {
                weekMode = -1;
            } else {
                weekMode = 1;
            }
            // A startMonth of -1 marks that no start rule was read. Month 00 or a month over 12
            // leaves it at -1.
            int startMonth = -1;
            int startDay = 0;
            int startDayOfWeek = 0;
            int startTime = 0;
            int startTimeMode = 0;
            // SimpleTimeZone months start at 0, so month 03 becomes 2.
            if (month >= 1 && month <= 12) {
                startMonth = month - 1;
                startTime = time;
                startTimeMode = mode;
                if (week > 0) {
                    weekNum = week / 7;
                    weekDay = week - weekNum * 7 + 1;
                }
                if (day > 0) {
                    // With both a day and a week code set, this builds an on-or-after rule
                    // (positive day, negative weekday) or, with the - sign, an on-or-before rule
                    // (both negative). For example, day 08 with +14 gives startDay 8 and
                    // startDayOfWeek -1.
                    if (weekDay > 0) {
                        if (weekMode == -1) {
                            startDay = -day;
                            startDayOfWeek = -weekDay;
                        } else {
                            startDay = day;
                            startDayOfWeek = -weekDay;
                        }
                    } else {
                        // With a week code of 00, weekDay stays 0 and the rule is the exact day of
                        // the month.
                        startDay = day;
                    }
                } else {
                    // With both day and week code at zero there is no usable start rule, so null
                    // is returned.
                    if (weekDay <= 0) {
                        return timeZone;
                    }
                    // With the - sign, day -1 and a positive weekday mean the last such weekday of
                    // the month. For example, -07 gives the last weekday 1.
                    if (weekMode == -1) {
                        startDay = -1;
                        startDayOfWeek = weekDay;
                    } else {
                        // A code that is a multiple of 7 counts whole weeks. For example, 14 gives
                        // (2 - 1) * 7 + 1 = 8, so the rule is weekday 1 on or after the 8th, and
                        // 07 gives the 1st.
                        if (week % 7 == 0) {
                            startDay = (weekNum - 1) * 7 + 1;
                        } else if (weekDay == 2) {
                            // A remainder of 1 (weekDay 2) uses day 1 when weekNum is 0 (code 01)
                            // and weekNum * 7 otherwise. For example, code 08 gives day 7.
                            if (weekNum <= 0) {
                                startDay = 1;
                            } else {
                                startDay = weekNum * 7;
                            }
                        } else {
                            // Other codes start at weekNum * 7 + 1. For example, 16 gives weekNum
                            // 2 and day 15, with weekday 3.
                            startDay = weekNum * 7 + 1;
                        }
                        startDayOfWeek = -weekDay;
                    }
                }
            }
            // The end rule reads the same fields from offset 17 onward and follows the same
            // decoding steps as the start rule.
            month = Integer.parseInt(zone.substring(17, 19));
            day = Integer.parseInt(zone.substring(19, 21));
            time = Integer.parseInt(zone.substring(21, 23)) * 3600000 + Integer.parseInt(zone.substring(23, 25)) * 60000;
            mode = Integer.parseInt(zone.substring(25, 26));
            if (mode == SimpleTimeZone.STANDARD_TIME) {
                mode = SimpleTimeZone.STANDARD_TIME;
            } else if (mode == SimpleTimeZone.UTC_TIME) {
                mode = SimpleTimeZone.UTC_TIME;
            } else {
                mode = SimpleTimeZone.WALL_TIME;
            }
            week = Integer.parseInt(zone.substring(27, 29));
            if ("-".equals(zone.substring(26, 27))) {
                weekMode = -1;
            } else {
                weekMode = 1;
            }
            int endMonth = -1;
            int endDay = 0;
            int endDayOfWeek = 0;
            int endTime = 0;
            int endTimeMode = 0;
            if (month >= 1 && month <= 12) {
                endMonth = month - 1;
                endTime = time;
                endTimeMode = mode;
                // weekDay still holds the value from the start rule, and resetting it keeps a +00
                // end code from picking that value up.
                weekDay = 0;
                if (week > 0) {
                    weekNum = week / 7;
                    weekDay = week - weekNum * 7 + 1;
                }
                if (day > 0) {
                    if (weekDay > 0) {
                        if (weekMode == -1) {
                            endDay = -day;
                            endDayOfWeek = -weekDay;
                        } else {
                            endDay = day;
                            endDayOfWeek = -weekDay;
                        }
                    } else {
                        endDay = day;
                    }
                } else {
                    // An end rule with day and week code both at zero also gives null, even when
                    // the start rule was valid.
                    if (weekDay <= 0) {
                        return timeZone;
                    }
                    if (weekMode == -1) {
                        endDay = -1;
                        endDayOfWeek = weekDay;
                    } else {
                        if (week % 7 == 0) {
                            endDay = (weekNum - 1) * 7 + 1;
                        } else if (weekDay == 2) {
                            if (weekNum <= 0) {
                                endDay = 1;
                            } else {
                                endDay = weekNum * 7;
                            }
                        } else {
                            endDay = weekNum * 7 + 1;
                        }
                        endDayOfWeek = -weekDay;
                    }
                }
            }
            // Daylight time always adds one hour, since the rule string has no field for the
            // savings amount.
            int dstSavings = 3600000;
            // The offset hhmm is read from characters 1 to 4 and the sign from character 0. For
            // example, -0800 gives -(8 * 3600000) = -28800000.
            int rawOffset = Integer.parseInt(zone.substring(1, 3)) * 3600000
                    + Integer.parseInt(zone.substring(3, 5)) * 60000;
            if ("-".equals(zone.substring(0, 1))) {
                rawOffset = -rawOffset;
            }
            // A daylight rule is used only when both months were valid. If either is missing, the
            // zone has a fixed offset. The constructor can throw IllegalArgumentException for a
            // day or time that is out of range.
            if (startMonth != -1 && endMonth != -1) {
                timeZone = new SimpleTimeZone(rawOffset, id, startMonth, startDay, startDayOfWeek, startTime,
                        startTimeMode, endMonth, endDay, endDayOfWeek, endTime, endTimeMode, dstSavings);
            } else {
                // The fixed-offset zone keeps the table key as its ID, so equality in setDefault
                // compares this ID too.
                timeZone = new SimpleTimeZone(rawOffset, id);
            }
            return timeZone;
        }
        return timeZone;
    }
}
