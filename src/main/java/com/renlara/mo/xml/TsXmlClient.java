/*
 * Sends XML queries to a chassis over HTTP and parses the replies with SAX. The constructor fixes
 * the host, turns on preemptive authentication, builds one parser and logs in with a GET of the
 * root page, and a failure at any of these steps aborts construction with MoException. Each query
 * goes as the xml_query parameter of a GET to /fcgi-bin/main on the shared HttpClient. A non-2xx
 * status, a parse error or a nonzero handler error code is rethrown as MoException. executeSets
 * batches set blocks into as few requests as the request object allows.
 */
package com.renlara.mo.xml;

import com.renlara.mo.MoException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class TsXmlClient {

    private static final Log LOG = LogFactory.getLog(TsXmlClient.class);
    private static final Protocol HTTPS_PROTOCOL =
            new Protocol("https", new EasySSLProtocolSocketFactory(), 443);
    private static final Protocol HTTP_PROTOCOL = Protocol.getProtocol("http");

    protected InetAddress chassisAddr;
    protected PasswordAuthentication auth;
    /**
     * Read once by initClient to pick the scheme and port of the host configuration, so later
     * changes do not affect an already configured client.
     */
    protected Protocol protocol = HTTP_PROTOCOL;
    private HttpClient httpClient = null;
    /**
     * One parser is reused for every request sent through this client.
     */
    private SAXParser saxParser = null;

    public TsXmlClient(InetAddress addr, PasswordAuthentication auth) throws MoException {
        initClient(addr, auth);
    }

    /**
     * Probes the connection by logging in again with the current credentials. Any IOException
     * yields false, including a non-2xx status, since HttpException is an IOException.
     */
    public boolean isConnectionAlive() {
        if (httpClient != null) {
            try {
                logIn(httpClient, auth);
            } catch (IOException ioe) {
                LOG.warn("Error connecting to chassis: " + httpClient.getHost(), ioe);
                return false;
            }
            return true;
        } else
            return false;
    }
    
    public InetAddress getChassAddr() {
        return chassisAddr;
    }
    
    public void setAuthentication(PasswordAuthentication auth) throws MoException {
        // Logs in again only when no credentials are stored or the new ones are judged different.
        // The stored auth is replaced only after that login succeeds.
        if (this.auth == null || !authsEqual(this.auth, auth)) {            
            try {
                logIn(httpClient, auth);
                this.auth = auth;
            } catch (Exception e) {
                // logIn put the refused credentials into the client state: the requests keep the old ones
                if (this.auth != null)
                    setCredentials(httpClient, this.auth);
                LOG.error("Error logging in to HTTP server at " + chassisAddr.getHostAddress()
                        + ": " + e.getMessage(), e);
                throw new MoException(e.getMessage());
            }
        }
    }

    /**
     * A null or empty list is a no-op. Blocks are appended in order, and whenever the request can
     * take no more it is sent and reset; the last partial request goes out after the loop. For
     * example, if allowsMoreSets turns false at 3 blocks, 7 blocks go out as requests of 3, 3 and
     * 1. The same handler is used for every request.
     */
    public void executeSets(List setBlks) throws MoException {
        if (setBlks == null || setBlks.size() == 0)
            return;

        TsXmlRequest req = new TsXmlRequest();
        MoSaxHandler handler = new MoSaxHandler();
        Iterator iter = setBlks.iterator();
        try {
            while (iter.hasNext()) {
                req.addSetBlock((TsSetBlock) iter.next());
                if (!req.allowsMoreSets()) {
                    executeRequest(req, handler);
                    req.reset();
                }
            }

            if (!req.isEmpty()) {
                executeRequest(req, handler);
            }
        } catch (Exception e) {
            LOG.error(
                    "Error executing set requests to host " + chassisAddr.getHostAddress() + ": "
                            + e, e);
            // The first failure stops the loop, and requests already sent are not undone here.
            throw new MoException(e.getMessage());
        }
    }

    public void executeRequest(TsXmlRequest req, MoSaxHandler handler) throws MoException {
        executeRequest(req.toString(), handler);
    }

    protected void executeRequest(String xmlRequest, MoSaxHandler handler) throws MoException {
        HttpMethod method = null;
        InputStream ins = null;
        try {
            long startTime = 0;
            long endTime = 0;
            if (LOG.isDebugEnabled()) {
                startTime = System.currentTimeMillis();
                LOG.debug("start request: at " + startTime + "\n" + xmlRequest);
            }
            method = new GetMethod("/fcgi-bin/main");
            NameValuePair nvPair = new NameValuePair("xml_query", xmlRequest);
            // setQueryString form-encodes the pair, so the caller's XML needs no escaping for the
            // URL.
            method.setQueryString(new NameValuePair[] { nvPair });
            httpClient.executeMethod(method);
            ins = method.getResponseBodyAsStream();
            int status = method.getStatusCode();
            // The body stream is taken before the status check, so the finally block can still
            // drain it for an error status.
            if (status < 200 || status > 299)
                throw new HttpException(status + ": " + method.getStatusText());
            saxParser.parse(ins, handler);
            // Clearing ins marks the body as consumed by the parser, so the finally block drains
            // only when a failure came before parsing finished.
            ins = null;
            // A 2xx reply can still carry an application error, which the handler reports as a
            // nonzero code. Its message becomes the MoException text.
            int errorCode = handler.getErrorCode();
            if (errorCode != 0) {
                String msg = handler.getErrorMessage();
                String errorString = handler.getErrorStr();
                LOG.error("Request failed with error: " + errorCode + " " + errorString);
                throw new MoException(msg);
            }
            if (LOG.isDebugEnabled()) {
                endTime = System.currentTimeMillis();
                LOG.debug("complete request at: " + endTime + " total time: "
                        + (endTime - startTime));
            }
        } catch (HttpException e) {
            LOG.error("Error processing HTTP request: " + e.getMessage(), e);
            throw new MoException(e.getMessage());
        } catch (MoException moe) {
            // Rethrown as is, so the handler's error is neither logged again nor wrapped.
            throw moe;
        } catch (SAXException se) {
            LOG.error("Parsing error encountered: " + se, se);
            throw new MoException(se.getMessage());
        } catch (IOException ioe) {
            LOG.error("IO error encountered: " + ioe, ioe);
            throw new MoException(ioe.getMessage());
        } catch (Throwable t) {
            LOG.error("Unexpected error executing XML request: " + t, t);
            throw new MoException(t.getMessage());
        } finally {
            // Drain any unread response data before releasing the connection
            if (ins != null) {
                byte[] buf = new byte[1024];
                try {
                    while (ins.read(buf) == buf.length)
                        ;
                } catch (IOException ioe) {
                    LOG.warn("Problem clearing buffer: " + ioe, ioe);
                }
            }
            // Releasing after the drain hands the connection back to the client for the next
            // request.
            if (method != null)
                method.releaseConnection();
        }
    }

    private void initClient(InetAddress addr, PasswordAuthentication auth) throws MoException {

        chassisAddr = addr;
        this.auth = auth;
        httpClient = new HttpClient();

        httpClient.getHostConfiguration().setHost(chassisAddr.getHostAddress(),
                protocol.getDefaultPort(), protocol);
        // Preemptive mode sends the credentials with each request instead of waiting for a 401
        // challenge.
        httpClient.getState().setAuthenticationPreemptive(true);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            saxParser = factory.newSAXParser();
        } catch (Throwable t) {
            LOG.error("Error creating parser: " + t, t);
            throw new MoException(t.getMessage());
        }

        // Login to the chassis
        try {
            logIn(httpClient, auth);
        } catch (Exception e) {
            LOG.error("Error logging in to HTTP server " + chassisAddr.getHostAddress() + ": " + e,
                e);
            throw new MoException(e.getMessage());
        }
    }

    /**
     * Credentials are stored on the client before the test GET, so they stay in client state even
     * when the login fails. A status outside 200–299 becomes an HttpException.
     */
    private void logIn(HttpClient client, PasswordAuthentication auth) throws IOException,
            HttpException {

        setCredentials(client, auth);

        HttpMethod method = new GetMethod("/");
        try {
            client.executeMethod(method);
            // Reading the whole body before release lets the connection be reused.
            method.getResponseBody();
            int status = method.getStatusCode();
            if (status < 200 || status > 299)
                throw new HttpException("HTTP request failed with status " + status + ": "
                        + method.getStatusText());
        } finally {
            method.releaseConnection();
        }

    }

    private static void setCredentials(HttpClient client, PasswordAuthentication auth) {
        Credentials credentials = new UsernamePasswordCredentials(auth.getUserName(), new String(
                auth.getPassword()));
        // A null realm and host make these credentials the default for any server and realm.
        client.getState().setCredentials(null, null, credentials);
    }

    private static final boolean authsEqual(PasswordAuthentication auth1, PasswordAuthentication auth2) {
        if (auth1 != auth2)
            return false;
        if (auth1.getUserName() != auth2.getUserName())
            return false;
        String pw1 = new String(auth1.getPassword());
        String pw2 = new String(auth2.getPassword());
        return pw1.equals(pw2);
    }
}
