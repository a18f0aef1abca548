package com.dalleria.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** TCP connection to a CA / relay server: raw writes, and reads of whole buffers. */
public final class KSNet
{
  private final Socket socket;
  private final DataInputStream in;
  private final OutputStream out;

  public KSNet(final String host, final int port) throws KSNetException
  {
    try
    {
      this.socket = new Socket(host, port);
      this.in = new DataInputStream(this.socket.getInputStream());
      this.out = this.socket.getOutputStream();
    }
    catch (IOException e)
    {
      throw new KSNetException(e.getMessage());
    }
  }

  public void write(final byte[] data) throws IOException
  {
    this.out.write(data);
    this.out.flush();
  }

  public int read(final byte[] buf) throws IOException
  {
    return this.in.read(buf);
  }

  public void readFully(final byte[] buf) throws IOException
  {
    this.in.readFully(buf);
  }

  public void close() throws KSNetException
  {
    try
    {
      this.socket.close();
    }
    catch (IOException e)
    {
      throw new KSNetException(e.getMessage());
    }
  }

  // hidden-string decoder calls: no decoder here, the argument comes back unchanged
  public static String decodeString(String s) { return s; }
  public static String decodeText(String s) { return s; }
  public static String ofMapImpl(String s) { return s; }
  public static String anyValidIdentifierName(String s) { return s; }
}
