/*
 * Static helpers shared across the API: path normalization, set and map builders, filters over
 * file paths, data sources and profiles, JAXB XML conversion, duration and byte-size formatting,
 * and error logging. Most literals these methods use (regex patterns, messages, format strings)
 * are read by index from the strings table, which unmask builds once during class initialization.
 * Every method that indexes that table depends on its order. The methods otherwise work only on
 * their arguments.
 */
package com.lannevan.core.api.support;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.execution.ApiFailure;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * A collection of static utility methods.
 *
 */
public class CoreUtils {


    /**
     * Built by unmask during static initialization, before any method can read it. Adding,
     * removing or reordering an entry shifts what every strings[n] reference below reads.
     */
    private static final String[] strings = unmask(
        "", "",//0,1
        "", "",//2,3
        "", "",//4,5
        "", "",//6,7
        "", "",//8,9
        "", "",//10,11
        "", "",//12,13
        "", "",//14,15
        "", "",//16,17
        "", "",//18,19
        "", "",//20,21
        "", "",//22,23
        ""//24
    );
    public static int flag = 0;
    private static final Logger logger = Logger.getLogger(CoreUtils.class);

    /** Reverses the XOR masking applied to the string table */
    private static String[] unmask(String... encoded) {
        // Each char is XORed with one of five keys picked by its position modulo 5. For example,
        // the char at index 7 uses the j % 5 == 2 key. XOR is its own inverse, so applying the
        // same key again restores the masked form.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            // Interning makes equal decoded entries share one String instance.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }


    /**
     * Null comes back as null and the empty string comes back unchanged. Input matching the
     * strings[22] pattern is upper-cased, and input starting with the marker is returned as is.
     * All three checks run before separators are touched.
     */
    public static String normalizePath(String path) {
        if (path == null)
            return null;

        if (path.equals(""))
            return path;
        else if (path.matches(strings[22]))
            return path.toUpperCase()+"";
        else if (startsWithMarker(path))
            return path;

        // Backslashes become forward slashes, so the patterns below only need to handle one
        // separator.
        path = FilenameUtils.separatorsToUnix(path);

        // Paths containing the strings[21] fragment take this branch: two pattern removals, then
        // the text before indexOfColon is upper-cased and rejoined with the rest.
        if(path.contains(strings[21])) {
            path = path.replaceAll(strings[24], "")
                        .replaceAll(strings[20], "");
    
            int indexOfColon = path.indexOf("");
            String leadingDrive = path.substring(0, indexOfColon).toUpperCase();
            String trailing = path.substring(indexOfColon);
            path = leadingDrive+trailing;
        } else {
            // Other paths get a single removal of the strings[23] pattern instead.
            path = path.replaceAll(strings[23], "");
        }


        // normalizeNoEndSeparator resolves . and .. segments and drops a trailing separator. It
        // returns null when .. climbs above the root, and the slash-converted but unnormalized
        // path is returned in that case.
        String normalized =  FilenameUtils.normalizeNoEndSeparator(path);

        return normalized == null ? FilenameUtils.separatorsToUnix(path) : FilenameUtils.separatorsToUnix(normalized);
    }

    /**
     * Goes through cloneToSet, so the result holds clones with duplicates collapsed by equals and
     * hashCode. Its order follows HashSet iteration, not the input order.
     */
    public static List<FileSystemPath2> copyAll(List<FileSystemPath2> paths) {
        Set<FileSystemPath2> set = cloneToSet(paths);
        return new ArrayList<FileSystemPath2>(set);
    }

    public static Set<FileSystemPath2> cloneToSet(List<FileSystemPath2> paths) {
        Set<FileSystemPath2> set = new HashSet<FileSystemPath2>();
        for (FileSystemPath2 dataPath : paths) {
            // A null element throws NullPointerException here, since clone is called on it.
            set.add(dataPath.clone());
        }
        return set;
    }

    /**
     * Duplicates collapse by equals, and no arguments yields an empty mutable set.
     */
    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return new HashSet<T>(Arrays.asList(elements));
    }

    /**
     * Parses with the single pattern at strings[10]. A string that does not match returns null
     * rather than throwing; only ParseException is caught.
     */
    public static Date parseDate(String date) {
        try {
            return DateUtils.parseDate(date, strings[10]);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Checks run in order, so getDataSource is never called on a null path. A null path or source
     * raises NullPointerException, and a blank path string raises IllegalArgumentException.
     */
    public static void checkPath(FileSystemPath path) {
        Preconditions.checkNotNull(path, strings[5]);
        Preconditions.checkNotNull(path.getDataSource(), strings[6]);
        Preconditions.checkArgument(StringUtils.isNotBlank(path.getPath()), strings[4]);
    }

    public static Set<FileSystemPath2> filterByDataSources(final List<DataSource> dataSources, Collection<FileSystemPath2> unclassifiedFiles) {
        Set<FileSystemPath2> filtered = new HashSet<FileSystemPath2>();
        for (final FileSystemPath2 path : unclassifiedFiles) {
            // List.contains compares by equals, so the lookup is linear in the list for each path.
            if (dataSources.contains(path.getDataSource()))
                filtered.add(path);
        }
        return filtered;
    }

    public static Set<FileSystemPath2> filterByDataSourceClass(Class<? extends DataSource> dsClass, Collection<FileSystemPath2> paths) {
        Set<FileSystemPath2> filtered = new HashSet<FileSystemPath2>();
        for (FileSystemPath2 path : paths) {
            DataSource dataSource = path.getDataSource();
            // The exact runtime class must equal dsClass, so subclasses are excluded. A path with
            // a null data source throws NullPointerException.
            if (dataSource.getClass().equals(dsClass))
                filtered.add(path);
        }
        return filtered;
    }

    public static <T> Set<T> filterByClass(Class<T> dsClass, Collection<DataSource> paths) {
        Set<T> filtered = new HashSet<T>();
        for (DataSource dataSource : paths) {
            if (dataSource.getClass().equals(dsClass)) {
                @SuppressWarnings("unchecked")
                T t = (T) dataSource;
                filtered.add(t);
            }
        }
        return filtered;
    }

    /**
     * A path shared by several profiles appears once in the result.
     */
    public static Set<FileSystemPath2> dataPathsOf(DataProfile... profiles) {
        Set<FileSystemPath2> dataSources = new HashSet<FileSystemPath2>();
        for (DataProfile profile : profiles)
            for (FileSystemPath2 path : profile.getDataPaths())
                dataSources.add(path);
        return dataSources;
    }

    public static Set<DataProfile> profilesWithSources(List<DataSource> dataSources, Collection<DataProfile> profiles) {
        Set<DataProfile> filtered = new HashSet<DataProfile>();
        for (DataProfile profile : profiles) {
            for (FileSystemPath2 dataPath : profile.getDataPaths()) {
                // The loop continues after a match, and the set absorbs the repeated adds of the
                // same profile.
                if (dataSources.contains(dataPath.getDataSource()))
                    filtered.add(profile);
            }
        }
        return filtered;
    }

    public static Set<DataSource> dataSourcesOf(DataProfile... profiles) {
        Set<DataSource> dataSources = new HashSet<DataSource>();
        for (DataProfile profile : profiles)
            for (FileSystemPath2 path : profile.getDataPaths())
                dataSources.add(path.getDataSource());
        return dataSources;
    }

    public static Set<DataSource> dataSourcesOfProfiles(Collection<DataProfile> profiles) {
        // The collection is turned into an array so it can reuse the varargs dataSourcesOf.
        DataProfile[] arr = profiles.toArray(new DataProfile[profiles.size()]);
        return dataSourcesOf(arr);
    }

    public static String stripIllegalChars(String in) {
        // Two regex passes in order: matches of strings[17] become strings[15], then matches of
        // strings[16] are removed. A null input throws NullPointerException.
        return in.replaceAll(strings[17],strings[15]).replaceAll(strings[16], "");
    }

    /**
     * A new JAXBContext is built on each call, and the marshaller property named by strings[14] is
     * enabled. Any failure is rethrown as ApiException carrying the class's simple name and the
     * cause message.
     */
    public static <T> String toXml(Class<T> clazz, T t) {
        StringWriter sw = new StringWriter();
        try {
            JAXBContext jc = JAXBContext.newInstance(clazz);
            Marshaller om = jc.createMarshaller();
            om.setProperty(strings[14], Boolean.TRUE);
            om.marshal(t, sw);
        } catch (Exception e) {
            throw new ApiException(strings[12]+clazz.getSimpleName()+strings[13]+e.getMessage(), e);
        }
        return sw.toString();
    }

    /**
     * Unlike toXml, this does not throw on JAXB or stream errors. It logs a warning and returns
     * null, so callers must check the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromXml(Class<T> clazz, String xml) {
        T t = null;
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // parse through a reader that does not resolve external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(xml));
            t = (T) jaxbUnmarshaller.unmarshal(reader);
        } catch (JAXBException | XMLStreamException e) {
            logger.warn(strings[0]+clazz.getSimpleName()+e.getMessage(), e);
        }
        return t;
    }

    /**
     * Writes to standard output, not the logger. Each frame gets one line of class, method and
     * line number, the first unindented and each later one tab-indented.
     */
    public static void logStackTrace() {
        StackTraceElement[] initialTrace = Thread.currentThread().getStackTrace();
        String delimiter = "";
        for (StackTraceElement ste : initialTrace) {
            String text = ste.getClassName()+" "+ste.getMethodName()+" "+ste.getLineNumber();
            System.out.println(delimiter+text);
            delimiter = "\t";
        }
    }

    public static String formatDuration(long millis) {
        String formatted;
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Each unit is its total minus the whole larger units already counted. For example,
        // 90061000 ms gives 1 day, then 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and 90061 - 90060
        // = 1 second.
        long hours = TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        // When the duration is under a day, the format without a day field is used.
        if (days == 0)
            formatted = String.format(strings[2], hours, minutes, seconds);
        else
            formatted = String.format(strings[1], days, hours, minutes, seconds);
        return formatted;
    }

    public static String formatBytes(long bytes) {
        int unit = 1024;
        // Values below 1024, including negatives, get the plain suffix unscaled.
        if (bytes < unit)
            return bytes+strings[7];
        // exp is the floor of the base-1024 logarithm. For 1536 bytes, exp is 1, so the first char
        // of strings[9] is the prefix and 1536 / 1024 = 1.5 is formatted.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (strings[9]).charAt(exp-1)+"";
        return String.format(strings[8], bytes / Math.pow(unit, exp), pre);
    }

    /**
     * ApiFailure is logged at debug with only its message and is not forwarded. Any other
     * exception is logged as a warning with its stack trace and passed to source.error.
     */
    public static void handleError(LifecycleSink source, Exception e) {
        if (e instanceof ApiFailure) {
            logger.debug(strings[18]+ e.getMessage());
        } else {
            logger.warn(strings[19], e);
            source.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <X, Y> Map<X,Y> mapOf(Object... objects) {
        Map<X, Y> map = new HashMap<X, Y>();
        // Arguments alternate key then value, and an odd count fails before any put. A repeated
        // key keeps its last value.
        if (objects.length%2!=0)
            throw new IllegalArgumentException(strings[11]);
        for(int i=0; i<objects.length;i+=2) {
            // These casts are unchecked under erasure, so a wrong type surfaces only when the
            // caller reads the entry.
            X x = (X) objects[i];
            Y y = (Y) objects[i+1];
            map.put(x, y);
        }
        return map;
    }

    /**
     * Null input throws NullPointerException. normalizePath uses this to pass such paths through
     * untouched.
     */
    public static boolean startsWithMarker(String s) {
        return s.startsWith(strings[3]);
    }

    public static boolean hasCause(Exception e, Class<?> clazz) {
        // The list holds e followed by its cause chain, so a throwable that is clazz or any
        // subtype counts. Passing Exception.class always matches a non-null e.
        for (Throwable throwable : ExceptionUtils.getThrowableList(e)) {
            if (clazz.isAssignableFrom(throwable.getClass()))
                return true;
        }
        return false;
    }

    /**
     * Returns on the first substring hit, and an empty array gives false.
     */
    public static boolean containsAny(String in, String[] strs) {
        for (String s : strs) {
            if (in.contains(s))
                return true;
        }
        return false;
    }

    public static boolean isSupportedCharset(String encoding) {
        try {
            // forName throws for unknown, illegal or null names.
            Charset charset = Charset.forName(encoding);
            charset.newDecoder();
            // Charsets that can decode but not encode throw UnsupportedOperationException here.
            // Any exception counts as unsupported.
            charset.newEncoder();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
