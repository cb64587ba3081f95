package com.evvatec.wolpepper;

import com.evvatec.wolpepper.utils.ApiUtils;

import org.junit.rules.ExternalResource;

import photoapi.PhotoApiServer;

/** Runs the photo API stand-in for a test and points ApiUtils at it. */
public final class PhotoApi extends ExternalResource {
    private final int budget;
    public PhotoApiServer server;

    public PhotoApi(int budget) {
        this.budget = budget;
    }

    /** How many requests so far contain that text. */
    public long requests(String part) {
        return server.requestLog().stream().filter(r -> r.contains(part)).count();
    }

    public int port() {
        String base = server.baseUrl();
        return Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
    }

    @Override
    protected void before() throws Throwable {
        server = PhotoApiServer.start(budget, 0);
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(ApiUtils.BASE_URL_PROPERTY);
    }
}
