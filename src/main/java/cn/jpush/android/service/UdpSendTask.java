/*
 * Sends one UDP report made of the release code bytes followed by the message, prefixed with a
 * 2-byte length. The target is the alternate host and port when the release code equals
 * strings[0], otherwise the default host and port. If a socket or I/O error occurs, the message
 * text is saved with FailedReportStore, and the socket is closed in every case.
 */
package cn.jpush.android.service;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.data.FailedReportStore;
import cn.jpush.android.util.ByteUtils;
import cn.jpush.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class UdpSendTask implements Runnable
{
	private static final String[] strings;
	final String releaseCode;
	final byte[] message;

	UdpSendTask(String releaseCode,byte[] message)
	{
		this.releaseCode = releaseCode;
		
		this.message = message;
	}

	public final void run()
	{
		DatagramSocket socket = null;
		try
		{			
			socket = new DatagramSocket();
			// The timeout applies only to receives, and this task only sends.
			socket.setSoTimeout(20 * 1000);

			//using bytearrayoutputstream to construct message
			 ByteArrayOutputStream infoArray = new ByteArrayOutputStream();  
			 infoArray.write(releaseCode.getBytes());
			 infoArray.write(message);   

			 byte[] info = infoArray.toByteArray();
			 
			 String host ;
		     int port ;
		     
			if (strings[0].equals(releaseCode)){
				host = ServiceInterface.altUdpHost ;
				port = ServiceInterface.altUdpPort ;
			}
			else{
				host = ServiceInterface.defaultUdpHost ;
				port = ServiceInterface.defaultUdpPort ;
			}
			 
			//using bytearrayoutputstream construct final message
			ByteArrayOutputStream allArray = new ByteArrayOutputStream();		
			// 转换为二进制存储
			allArray.write(ByteUtils.toBytes(info.length, 2));
			allArray.write(info);

			// The length prefix counts the release code and message together, e.g. a 5-byte code
			// and a 10-byte message give 15.
			byte[] packet = allArray.toByteArray();
			
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));

		} catch (SocketException e) 
		{
			Logger.logException();
			// Both catch branches save the same data: the message is decoded with the default
			// charset and stored under the release code.
			String msg = new String(message);		

			new StringBuilder(strings[1]).append(msg).toString();
			Logger.logInfo();
			FailedReportStore.save(ResourceIds.context,releaseCode, msg);
		} catch (IOException e) 
		{
			Logger.logException();
			String msg = new String(message);		

			new StringBuilder(strings[1]).append(msg).toString();
			Logger.logInfo();
			FailedReportStore.save(ResourceIds.context,releaseCode, msg);
		} finally
		{
			if (socket != null)
				socket.close();
		}
	}

	static
	{
		// strings are stored XOR-encoded
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] chars = encoded[i].toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				// Same position-modulo-5 XOR as the decoding loop above, with this class's own
				// five keys.
				switch (k % 5)
				{
				case 0:
					key = 26;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 91;
					break;
				}
				chars[k] = (char) (key ^ chars[k]);
			}
			decoded[i] = new String(chars).intern();
		}
		strings = decoded;
	}
}
