// Stand-in for the lock SDK: points the lock's NB-IoT modem at a gateway.
package com.icintech.liblock.request;

public class NbGatewayRequest extends AbsRequest {
    private String nbGwIp;
    private String nbGwPort;

    public String getNbGwIp() { return nbGwIp; }
    public void setNbGwIp(String nbGwIp) { this.nbGwIp = nbGwIp; }
    public String getNbGwPort() { return nbGwPort; }
    public void setNbGwPort(String nbGwPort) { this.nbGwPort = nbGwPort; }
}
