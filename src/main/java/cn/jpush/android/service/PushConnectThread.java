/*
 * Runs one push connection cycle on its own thread. It closes any connection handle the service
 * still holds, opens a new one and resolves the server host. It then connects, registers if needed
 * and logs in through exchange. After a successful login it loops on receives until stopped or
 * until a receive returns an ending code. The native handle in service.connection and the static
 * PushService fields (registration id and key, server and local time) are the state it shares, and
 * the calls must run in the order InitConn, InitPush, LogPushWithBack, RecvPush, Close.
 */
package cn.jpush.android.service;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.util.ConnectionStats;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.NotificationUtil;
import cn.jpush.android.util.SharedPrefs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushConnectThread extends Thread
{
  /**
   * Filled once by the static initializer and used by index as format patterns, log prefixes and
   * preference keys.
   */
  private static final String[] strings;
  final PushService service;
  /**
   * Read before each receive in the loop in run; being volatile, a change made from another thread
   * is seen on the next check.
   */
  private volatile boolean stopped = false;
  /**
   * Set to false once the receive loop ends.
   */
  boolean running = true;  

  static
  {
    // strings are stored XOR-encoded
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
    {
      char[] chars = encoded[i].toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int key;
        // The key is picked by character position modulo 5, so the five keys repeat; for example
        // index 7 gives 7 % 5 = 2 and uses 115.
        switch (k % 5)
        {
        case 0:
          key = 102;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 56;
          break;
        default:
          key = 31;
          break;
        }
        chars[k] = (char) (key ^ chars[k]);
      }
      // Interning makes equal decoded strings share one instance.
      decoded[i] = new String(chars).intern();
    }
    strings = decoded;
  }

  public PushConnectThread(PushService service)
  {
    this.service = service;
  }    
  /**
   * Returns the login result: -1 when there is no connection handle, 1 when the response is
   * shorter than 20 bytes, otherwise the code from LogPushWithBack. On success with response code
   * 0, it saves server and local time and may reset the stats window.
   */
  private int exchange()
    throws NoSuchAlgorithmException
  {
    Logger.logInfo();
    // The attempt is counted before any network work, so tries with no connection handle are
    // counted too.
    ConnectionStats.setLoginCount(this.service.getApplicationContext(), 1 + ConnectionStats.getLoginCount(this.service.getApplicationContext()));
    // Each digest byte is formatted with the pattern at strings[21]; the builder capacity assumes
    // two characters per byte.
    byte[] bytes = MessageDigest.getInstance(strings[1]).digest(PushService.registrationKey.getBytes());
    StringBuilder builder = new StringBuilder(2 * bytes.length);
    int count = bytes.length;
    for (int i = 0;i < count; i++) {
      builder.append(String.format(strings[21], new Object[] { Byte.valueOf(bytes[i]) }));
    }
    String hexData = builder.toString();
    String.format(strings[14], new Object[] { Long.valueOf(PushService.registrationId), hexData });
    Logger.logInfo();
    
    // Only the first three parts are packed, e.g. parts 1, 2, 3 give (1<<16)+(2<<8)+3 = 66051.
    // Fewer than three parts or a non-numeric part throws, and the exception reaches the catch in
    // run.
    String host[] = strings[15].split(strings[18]);
    int hostInt = (Integer.parseInt(host[0]) << 16) + (Integer.parseInt(host[1]) << 8) + Integer.parseInt(host[2]);
    String key = new StringBuilder(ResourceIds.loginKey.length()).append(ResourceIds.loginKey).toString();
   
    int result = -1;
    if (this.service.connection != 0)
    {
      // The fixed 128-byte size bounds every offset read below.
      byte[] respData = new byte[128];
      long startTime = System.currentTimeMillis();
      result = PushProtocol.LogPushWithBack(this.service.connection, respData, PushService.registrationId, hexData, key, hostInt);
      long endTime = System.currentTimeMillis();
      new StringBuilder(strings[9]).append(endTime).append(strings[17]).append(startTime).append(strings[2]).append(endTime - startTime).toString();
      Logger.logInfo();
      // Only 0 and 9999 have their response parsed; any other code counts a failed login and is
      // returned unchanged.
      if ((result != 0) && (result != 9999))
      {
        ConnectionStats.setLoginFailCount(this.service.getApplicationContext(), 1 + ConnectionStats.getLoginFailCount(this.service.getApplicationContext()));
        Logger.error(strings[13], new StringBuilder(strings[7]).append(result).toString());
      }
      else
      {
        //获取成功后，获得推送信息
        int errCode = NotificationUtil.getErrorCode(respData);
        int responseLen = NotificationUtil.getDataLength(respData);
        new StringBuilder(strings[12]).append(result).append(strings[16]).append(errCode).append(strings[4]).append(responseLen).toString();
        Logger.logWarn();
        new StringBuilder(strings[8]).append(PushService.toHex(respData, responseLen)).toString();
        Logger.logWarn();

        //如果服务端返回的数据长度小于20，证明注册失败了
        if (responseLen < 20)
        {
          // Returning a positive 1 makes run call onLoginFailed rather than scheduling a
          // reconnect.
          ConnectionStats.setLoginFailCount(this.service.getApplicationContext(), 1 + ConnectionStats.getLoginFailCount(this.service.getApplicationContext()));
          Logger.error(strings[13], new StringBuilder(strings[10]).append(responseLen).append(strings[11]).toString());
          return 1; //不解析，按登录失败返回
        }
        //服务端返回信息
        int i = 0;
        // Bytes 6 and 7 form an unsigned big-endian code, e.g. 0x01, 0x02 give 258; the loop
        // starts at i, which is 0.
        for (int k = i; k < 2; k++)
        {
          int m = i << 8;
          int n = respData[(k + 6)];
          i = m + (n & 0xFF);
        }
        int code = i;

        // A nonzero code skips parsing but leaves result at 0 or 9999, so run still treats the
        // login as successful.
        if (code == 0)
        {
          //成功  
          ConnectionStats.setLoginDuration(this.service.getApplicationContext(), endTime - startTime);
          long longValue = 0L;
          for (int k = 0; k < 4; k++)
          {
            // The & 0xFF stops sign extension; without it a byte 0xFF would become -1 and the OR
            // would set every high bit.
            longValue = longValue << 8 | respData[(k + 8)] & 0xFF;
          }
          new StringBuilder(strings[5]).append(longValue).toString();
          Logger.logWarn();
          int shortValue = 0;
          for (int k = 0; k < 2; k++)
          {
            shortValue = shortValue << 8 | respData[(k + 12)] & 0xFF;
          }
          new StringBuilder(strings[19]).append(shortValue).toString();
          Logger.logWarn();
          // Bytes 14 and 15 give the text length; the text starts at offset 16 and a 4-byte server
          // time follows it at endindex.
          int responseLen1 = 0;
          for (int k = 0; k < 2; k++)
          {
            responseLen1 = responseLen1 << 8 | respData[(k + 14)] & 0xFF;
          }
          int endindex = responseLen1 + 16;
          // Keeps the text and the time inside the buffer, e.g. length 108 gives endindex 124 and
          // 128 <= 128 passes, while 109 fails and no time is stored.
          if (endindex + 4 <= respData.length)
          {
            byte[] textBytes = new byte[responseLen1];
            for (int k = 0; k < textBytes.length; k++)
            {
              textBytes[k] = ((byte)(respData[(k + 16)] & 0xFF));
            }
            // Decoded with the platform default charset.
            String text = new String(textBytes);
            new StringBuilder(strings[20]).append(text).toString();
            Logger.logWarn();
            long serverTime = 0L;
            for (int k = 0; k < 4; k++)
            {
              serverTime = serverTime << 8 | respData[(endindex + k)] & 0xFF;
            }
            PushService.serverTime = serverTime;
            PushService.localTime = System.currentTimeMillis() / 1000L;
            Logger.info(strings[13], new StringBuilder(strings[24]).append(serverTime).toString());
            new StringBuilder(strings[6]).append(PushService.serverTime).append(strings[0]).append(PushService.localTime).toString();
            Logger.logInfo();
            //把服务端返回的时间 保存在本地
            SharedPrefs.putLong(this.service.getApplicationContext(), strings[22], PushService.serverTime);
            SharedPrefs.putLong(this.service.getApplicationContext(), strings[23], PushService.localTime);        
            // A stored first server time of 0 means none yet. Otherwise the counters are reset
            // once the server clock has moved more than statsResetInterval past the start of the
            // period.
            if (0L == ConnectionStats.getFirstServerTime(this.service.getApplicationContext()))
            {
              ConnectionStats.setFirstServerTime(this.service.getApplicationContext(), serverTime);
            }
            else
            {
              Logger.logVerbose();
              if (serverTime - ConnectionStats.getFirstServerTime(this.service.getApplicationContext()) > PushService.statsResetInterval)
              {
                ConnectionStats.resetCounters(this.service.getApplicationContext());
                Logger.logInfo();
                ConnectionStats.resetPeriod(this.service.getApplicationContext());
              }
            }
          }
        }
      }
    }
    String.format(strings[3], new Object[] { Integer.valueOf(result) });
    Logger.logInfo();
    return result;
  }

  /**
   * Any exception thrown after the first close is caught at the end and logged. The handle then
   * stays in service.connection and is closed at the start of the next run.
   */
  @Override
  public final void run()
  {
    new StringBuilder(strings[28]).append(getId()).toString();
    Logger.logWarn();
    PushService.onConnectStart();
    try
    {
    //关闭之前已有的连接
      if (this.service.connection != 0) {
        this.service.connection = PushProtocol.Close(this.service.connection);
      }
    } catch (Exception e) {
      Logger.logInfo();
    }
    try
    {
      this.service.prepareConnection();
      this.service.connection = PushProtocol.InitConn(); //初始化一个连接
      // On a lookup failure the previous serverIp is kept.
      if (PushService.serverHost != null)
        try
        {
          PushService.serverIp = InetAddress.getByName(PushService.serverHost).getHostAddress();
          new StringBuilder(strings[32]).append(PushService.serverIp).toString();
          Logger.logInfo();
        } catch (UnknownHostException e) {
        }
        
      new StringBuilder(strings[29]).append(PushService.serverIp).append(strings[25]).append(PushService.serverPort).toString();
      Logger.logInfo();
      int result = PushProtocol.InitPush(this.service.connection, PushService.serverIp, PushService.serverPort); //连接设置IP和port
      // A failed connect closes the handle and reports 0 to onConnectionClosed without trying to
      // log in.
      if (result != 0)
      {
        new StringBuilder(strings[31]).append(getId()).toString();
        Logger.logInfo();
        if (this.service.connection != 0) {
          this.service.connection = PushProtocol.Close(this.service.connection);
        }
        this.service.onConnectionClosed(0);
      }
      else
      {
        String.format(strings[30], new Object[] { Integer.valueOf(result) });      
        Logger.logInfo();        
        if (!PushService.registered)
        {
          PushService.registered = PushService.checkRegistered(this.service.getApplicationContext());
        }        
        
        // Registration runs when any of the three values is missing. registrationId is checked
        // again below because registration can leave it at 0.
        if ((!PushService.registered) || (PushService.registrationId == 0L) || (PushService.registrationKey == null)){
          this.service.register();          
        }
        if (PushService.registrationId != 0L)
        {
          result = exchange();//获取信息
          if ((result == 0) || (result == 9999))
          {      
            Logger.debug(strings[13], new StringBuilder(strings[35]).append(NotificationUtil.getConnectionInfo(this.service.getApplicationContext())).toString());        
            // A successful login clears the stored failure count.
            PushService.setFailCount(this.service, 0);
            if (PushService.keepAliveEnabled)
              this.service.resetKeepAlive();
            try
            {
              this.service.onLoggedIn();
            } catch (Exception e) {
            }
            
            if (result == 9999)
              PushService.scheduleKeepAlive(this.service, 6000);
            
            this.service.report(1, strings[34]);

            // A positive result is handled as received data and restarts keep-alive. -994 keeps
            // looping, and zero or any other negative value ends the loop. The 100 ms sleep paces
            // receive calls, and an interrupt ends the loop.
            while (!this.stopped)
            {
            	//接收推送
              result = PushProtocol.RecvPush(this.service.connection, this.service.recvBuffer, 86400);
              String.format(strings[27], new Object[] { Integer.valueOf(result) });
              Logger.logInfo();
              if (result > 0)
              {
                if (PushService.keepAliveEnabled)
                  this.service.resetKeepAlive();
                this.service.onPushReceived(result);
              }
              else
              {
                if (result != -994)
                  break;
              }
              try
              {
                sleep(100L);
              }
              catch (InterruptedException e)
              {
                Logger.logException();
                break;
              }
            }
           
            this.running = false;
            new StringBuilder(strings[36]).append(getId()).toString();
            Logger.logDebug();
          }
          else
          {
            // A positive login code leads to onLoginFailed and a negative one to an immediate
            // reconnect; 0 cannot reach this branch.
            Logger.debug(strings[13], new StringBuilder(strings[33]).append(PushProtocol.GetEsg(this.service.connection)).toString());
            if (result > 0)
              this.service.onLoginFailed();
            else if (result < 0)
              PushService.scheduleReconnect(this.service, 0L);
          }
        }
        else
        {
          Logger.debug(strings[13], new StringBuilder(strings[26]).append(getId()).toString());
        }
        // Reached on every path after a successful connect, so the handle is closed before the
        // service is told.
        if (this.service.connection != 0) {
          this.service.connection = PushProtocol.Close(this.service.connection);
        }
        // Passes the last receive code, or the login code if the loop never ran.
        this.service.onConnectionClosed(result);
      }
    }
    catch (Exception e)
    {
      Logger.logException();
    }
    
  }

}
