/*
 * Single callback for offer-server answers. T is the payload, Integer in every use shown.
 */
package com.nd.dianjin.webservice;

/**
 * Answer to a request to the offer server, on the main thread; result 0 is success.
 */
public interface WebServiceListener<T> {
    void onResponse(int result, T t);
}
