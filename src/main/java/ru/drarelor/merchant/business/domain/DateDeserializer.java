/*
 * Reads JSON dates in several forms. Numbers, and strings made only of digits, are Unix times.
 * "/Date(ms)/" strings use their millisecond value. Any other string is rewritten into an ISO form
 * and tried against four patterns in UTC. A blank string gives null, and a string no pattern
 * accepts raises a Jackson error.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/** Unix time (секунды или миллисекунды), "/Date(ms)/" или ISO 8601 */
public class DateDeserializer extends JsonDeserializer<Date> {

    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final Pattern FRACTION = Pattern.compile("(?<=:\\d\\d\\.)\\d+");
    private static final String[] ISO_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT || jp.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT)
            return fromUnix(jp.getLongValue());
        String s = jp.getText();
        if (s == null || s.trim().length() == 0)
            return null;
        s = s.trim();
        if (s.matches("-?\\d+"))
            return fromUnix(Long.parseLong(s));
        Matcher m = NET_DATE.matcher(s);
        if (m.matches())
            return new Date(Long.parseLong(m.group(1)));
        // Turns Z into +0000 and +03:00 into +0300, the offset form that the Z pattern letter
        // reads.
        String iso = s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+0000" : s.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        Matcher f = FRACTION.matcher(iso);
        if (f.find()) // SSS reads a number of milliseconds: the fraction of a second goes as three digits
            iso = f.replaceFirst((f.group() + "00").substring(0, 3));
        for (String format : ISO_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            // A time written without an offset is read as UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(iso);
            } catch (ParseException e) {
                // следующий формат
            }
        }
        throw ctxt.weirdStringException(Date.class, "unknown date format");
    }

    private static Date fromUnix(long value) {
        // Values under 100000000000 in magnitude are seconds: 1700000000 becomes 1700000000000 ms,
        // while 1700000000000 is kept as milliseconds.
        return new Date(Math.abs(value) < 100000000000L ? value * 1000 : value);
    }
}
