package com.norsavia.cipher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

class KeyGenerator
{
	private static void generateKey(String i_strVersion) throws IOException
	{
		FileWriter objWriter = new FileWriter(new File(i_strVersion));
		
		for (int x = 0; x < 16; ++x)
		{
			StringBuilder string = new StringBuilder();
			
			for (int y = 0; y < 16; ++y)
			{
				string.append(generateUUID());
			}
			
			objWriter.write(string.toString());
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
