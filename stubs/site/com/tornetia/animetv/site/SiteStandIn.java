// Stand-in for the www.nwanime.tv site, which can't be reached here: a server on 127.0.0.1 that
// this JVM reaches through its standard proxy settings. It answers plain proxy requests (http://)
// and CONNECT (https://, then TLS with a certificate for www.nwanime.tv made at start and trusted
// by this JVM), and computes every page from catalogue.txt and the request.
package com.tornetia.animetv.site;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class SiteStandIn extends Dispatcher {
    static final String SITE = "https://www.nwanime.tv";
    static final int LATEST_PAGE = 3, SEARCH_PAGE = 2;
    static final Pattern LATEST = Pattern.compile("/latest/(?:&page=(\\d+))?"),
            SERIES = Pattern.compile("/anime/([\\w-]+)/"),
            EPISODE = Pattern.compile("/watch/([\\w-]+)-episode-(\\d+)/"),
            IMAGE = Pattern.compile("/img/([\\w-]+)\\.png");

    record Series(String slug, String title, String year, String type, String rating, boolean season, int colour) {
        String page() {
            return SITE + "/anime/" + slug + "/";
        }

        String poster() {
            return "/img/" + slug + ".png";
        }
    }

    record Episode(Series series, int number, String length, int views, String video) {
        String page() {
            return SITE + "/watch/" + series.slug + "-episode-" + number + "/";
        }
    }

    private static MockWebServer server;
    private final Map<String, Series> series = new LinkedHashMap<>();
    private final List<Episode> newestFirst = new ArrayList<>();

    /** Starts the stand-in once for this JVM and points the JVM's proxy settings at it. */
    public static synchronized void use() throws IOException {
        if (server == null) {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("www.nwanime.tv").build();
            HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                    .heldCertificate(certificate).addTrustedCertificate(certificate.certificate()).build();
            SSLContext.setDefault(certificates.sslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory());
            // a plain proxy request is followed by a TLS handshake that its client never starts
            Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
            server = new MockWebServer();
            server.useHttps(certificates.sslSocketFactory(), true);
            server.setDispatcher(new SiteStandIn());
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        proxyTo(server.getPort());
    }

    /** Points the proxy settings at a port where nothing listens: the site can't be reached. */
    public static void unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    private static void proxyTo(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    private SiteStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SiteStandIn.class.getResourceAsStream("/catalogue.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (f[0].equals("S"))
                    series.put(f[1], new Series(f[1], f[2], f[3], f[4], f[5], f[6].equals("yes"), f[7].equals("-") ? -1 : Integer.parseInt(f[7], 16)));
                else if (f[0].equals("E"))
                    newestFirst.add(0, new Episode(series.get(f[1]), Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4]), f[5]));
            }
        }
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT"))
            return peek();
        // a plain proxy request names the whole URL in its request line
        String target = request.getRequestLine().split(" ")[1];
        String path = target.replaceFirst("^https?://[^/]+", "");
        MockResponse response = answer(path, request);
        return target.startsWith("/") ? response : response.setHeader("Connection", "close");
    }

    private MockResponse answer(String path, RecordedRequest request) {
        Matcher m;
        if (path.equals("/home/"))
            return html("<div class=\"slider\">" + items(newestOfEachSeries(), this::slide) + "</div>");
        if ((m = LATEST.matcher(path)).matches()) {
            int from = (m.group(1) == null ? 0 : Integer.parseInt(m.group(1)) - 1) * LATEST_PAGE;
            return html(items(slice(newestFirst, from, LATEST_PAGE), e -> listed(e, e.length)));
        }
        if (path.equals("/popular/week/")) {
            List<Episode> byViews = new ArrayList<>(newestFirst);
            byViews.sort(Comparator.comparingInt(Episode::views).reversed());
            StringBuilder page = new StringBuilder();
            for (int i = 0; i < byViews.size(); i++)
                page.append(listed(byViews.get(i), "#" + (i + 1)));
            return html(page.toString());
        }
        if (path.equals("/season/"))
            return html(items(series.values().stream().filter(Series::season).collect(Collectors.toList()), this::holder));
        if ((m = SERIES.matcher(path)).matches() && series.containsKey(m.group(1)))
            return html(seriesPage(series.get(m.group(1))));
        if ((m = EPISODE.matcher(path)).matches()) {
            for (Episode e : newestFirst)
                if (e.series.slug.equals(m.group(1)) && e.number == Integer.parseInt(m.group(2)))
                    return html("<div class=\"links\">" + (e.video.equals("-") ? "" : "<a class=\"video-link\""
                            + " href=\"https://www.mp4upload.com/" + e.video + "\">mp4upload</a>") + "</div>");
        }
        if (path.startsWith("/search.php"))
            return html(search(path, request));
        if ((m = IMAGE.matcher(path)).matches() && series.containsKey(m.group(1)))
            return png(series.get(m.group(1)).colour);
        return new MockResponse().setResponseCode(404).setBody("Not found");
    }

    private List<Episode> newestOfEachSeries() {
        Map<Series, Episode> newest = new LinkedHashMap<>();
        for (Episode e : newestFirst)
            newest.putIfAbsent(e.series, e);
        return new ArrayList<>(newest.values());
    }

    private String slide(Episode e) {
        return String.format("<div class=\"video-item\"><div class=\"holder\"><a href=\"%s\"><img src=\"%s%s\"></a>"
                        + "<span class=\"time\">%s</span><span class=\"ep\">Ep.%d</span><span class=\"title\">%s</span></div></div>",
                e.page(), SITE, e.series.poster(), e.length, e.number, e.series.title);
    }

    private String listed(Episode e, String time) {
        return String.format("<div class=\"video-item\"><img src=\"%s\"><span class=\"time\">%s</span>"
                        + "<span class=\"ep\">Ep.%d</span><a title=\"%s\" href=\"%s\">%4$s</a></div>",
                e.series.poster(), time, e.number, e.series.title, e.page());
    }

    private String holder(Series s) {
        return String.format("<div class=\"holder\"><img src=\"%s\"><div class=\"poster-title\"><a href=\"%s\">%s</a></div>"
                        + "<div class=\"details\"><div class=\"sub-detail\">%s</div><div class=\"sub-detail\">%d Episodes</div>"
                        + "<div class=\"sub-detail\">%s</div></div></div>",
                s.poster(), s.page(), s.title, s.type, episodesOf(s).size(), s.year);
    }

    private String seriesPage(Series s) {
        List<Episode> episodes = episodesOf(s);
        return String.format("<div class=\"row\"><h1>%s</h1></div>"
                        + "<div class=\"poster\"><div class=\"poster-overlay\"></div><img src=\"%s\"></div><div class=\"info\">"
                        + "<div class=\"line\"><span>Year:</span> %s</div><div class=\"line\"><span>Type:</span> %s</div>"
                        + "<div class=\"line\"><span>Episodes:</span> %d</div><div class=\"line\"><span>Rating:</span> %s</div></div>",
                s.title, s.poster(), s.year, s.type, episodes.size(), s.rating)
                + items(episodes, e -> String.format("<div class=\"video-item\"><img src=\"%s\"><span class=\"time\">%s</span>"
                                + "<span class=\"ep\">Ep.%d</span><span class=\"video-title-left\">%s</span>"
                                + "<div class=\"video-title\"><a href=\"%s\">%4$s Episode %3$d</a></div></div>",
                        s.poster(), e.length, e.number, s.title, e.page()));
    }

    private List<Episode> episodesOf(Series s) {
        return newestFirst.stream().filter(e -> e.series == s).collect(Collectors.toList());
    }

    /** POST (form field search_id) is page 0; GET ?page=i&search_id=q asks for page i. */
    private String search(String path, RecordedRequest request) {
        boolean post = request.getMethod().equals("POST");
        HttpUrl url = HttpUrl.get(SITE + path + (post ? "?" + request.getBody().readUtf8() : ""));
        String query = url.queryParameter("search_id").toLowerCase();
        List<Series> found = series.values().stream()
                .filter(s -> s.title.toLowerCase().contains(query)).collect(Collectors.toList());
        if (found.isEmpty())
            return "<p>No results</p>";
        StringBuilder page = new StringBuilder("<select name=\"pagination\">");
        for (int i = 0; i * SEARCH_PAGE < found.size(); i++)
            page.append("<option value=\"").append(i).append("\">").append(i + 1).append("</option>");
        page.append("</select>");
        int from = (post ? 0 : Integer.parseInt(url.queryParameter("page"))) * SEARCH_PAGE;
        return page + items(slice(found, from, SEARCH_PAGE), s -> String.format(
                "<div class=\"resultstats_large\"><div class=\"moduleEntryThumb-med\"%s></div>"
                        + "<a href=\"%s\">%s</a> <b>Year:</b> %s <b>Tags:</b> %s <b>Videos:</b> %d</div>",
                s.colour < 0 ? "" : " style=\"background-image:url(" + SITE + s.poster() + ")\"", s.page(), s.title, s.year, s.type, episodesOf(s).size()));
    }

    private static <T> List<T> slice(List<T> list, int from, int size) {
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    private static <T> String items(List<T> list, Function<T, String> render) {
        return list.stream().map(render).collect(Collectors.joining());
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><body>" + body + "</body></html>");
    }

    /**
     * Each poster here is an 8×8 PNG filled with the series' one catalogue colour, whereas the
     * real site serves actual poster pictures.
     */
    private static MockResponse png(int colour) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }
}
