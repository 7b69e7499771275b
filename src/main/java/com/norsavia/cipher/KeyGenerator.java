/*
 * Command-line tool that creates ./build/resources if needed and writes two text files there, iv
 * and key. Each file holds 16 batches of 16 UUIDs, with dashes removed and letters upper-cased. A
 * UUID gives 32 hex characters, so each file has 16 × 16 × 32 = 8192 characters and no line
 * breaks.
 */
package com.norsavia.cipher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

class KeyGenerator
{
	private static void generateKey(String i_strPath) throws IOException
	{
		FileWriter objWriter = new FileWriter(new File(i_strPath));
		
		for (int x = 0; x < 16; ++x)
		{
			StringBuilder sbUUIDs = new StringBuilder();
			
			for (int y = 0; y < 16; ++y)
			{
				sbUUIDs.append(generateUUID());
			}
			
			objWriter.write(sbUUIDs.toString());
		}
		
		objWriter.close();
	}
	
	private static String generateUUID()
	{
		UUID objID = UUID.randomUUID();
		
		return objID.toString().replaceAll("-", "").toUpperCase();
	}
	
	public static void main(String[] args) throws IOException
	{
		File file = new File("./build/resources");
		
		if (!file.exists())
		{
			file.mkdirs();
		}
		
		generateKey("./build/resources/iv");
		generateKey("./build/resources/key");
	}
}
