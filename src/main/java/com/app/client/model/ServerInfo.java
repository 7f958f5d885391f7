/*
 * Describes one server by a name and an ip, both fixed at construction, plus a latency that can be
 * updated at any time. Ordering uses latency alone, lowest first, while equals and hashCode use
 * only the ip and name. So recording a new latency changes where a server sorts, but never which
 * servers are equal or how they hash.
 */
package com.app.client.model;

// server name and ip cannot change once set
public final class ServerInfo implements Comparable {

  /**
   * Volatile, so a latency written on one thread is seen by threads that compare servers.
   */
  private volatile Long latency;
  private String serverIp;
  private String serverName;
  
  /**
   * Constructor, latency starts at Long.MAX_VALUE
   * @param newName
   * @param newIp
   */
  public ServerInfo( String newName, String newIp ){
    if ( serverName != null )
      throw new IllegalStateException("ServerInfo is immutable. " +
                                      "Changes cannot be made to serverName once set.");
            
    if ( newName == null )
      throw new IllegalArgumentException("serverName cannot be null");
      serverName = newName;
    
    if ( serverIp != null )
      throw new IllegalStateException("ServerInfo is immutable. " + "Changes cannot be made to serverIp once set.");
    
    if ( newIp == null )
      throw new IllegalArgumentException("serverIp cannot be null");
      serverIp = newIp;
  
    // Starting at Long.MAX_VALUE places a server with no measured latency after every measured
    // one.
    latency = Long.MAX_VALUE;
  }

  public final String getServerName() {
    return serverName;
  }

  public final void setLatency( Long latency ) {
    this.latency = latency;
  }
  
  public final String getServerIp() {
    return serverIp;
  }

  public final int compareTo(Object obj)  {
    final ServerInfo other = (ServerInfo)obj;
    if (this != other) {
       // Compares unboxed long values; equal latencies, such as 40 and 40, fall through to 0 even
       // for different servers.
       if (this.latency < other.latency) {
         return -1;
       } else if (this.latency > other.latency) {
         return 1;
       }
    }
    return 0;
  }

  /***
   * Servers are equal when their ip and name are equal
   ***/
  public final boolean equals(Object obj) {
    boolean result = this == obj;
    if (!result) {
      // get the usual suspects
      if (obj != null) {
        // finish
        result = (getClass() == obj.getClass());
        if (result) {
          ServerInfo sobj = (ServerInfo) obj;
          result = (serverIp == null) ? (sobj.serverIp == null) : serverIp.equals(sobj.serverIp);
          if (result) {
            result = (serverName == null) ? (sobj.serverName == null) : serverName.equals(sobj.serverName);
          }
        }
      }
    }
    return result;
  }


  /**
   * Standard hashcode method
   * @return int
   */
  public final int hashCode() {
    // inline Object hashCode implementation
    int result = 31 + (serverIp == null ? 0 : serverIp.hashCode());
    // Folds the ip and then the name with prime 31, the same fields that equals compares.
    result = 31 * result + (serverName == null ? 0 : serverName.hashCode());
    return result;
  }

  public final String toString() {
    return "[" +serverName+ "," +serverIp+ "," +latency+ "]";
  }
}
