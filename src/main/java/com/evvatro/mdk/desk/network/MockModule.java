/*
 * Builds a random list of DTModule subclasses that keep their configuration and associate list in
 * memory, with no serial link (the superclass gets a null DTSerialComm). createMockModules picks
 * the number of modules, each device type and each network ID at random. The instances then answer
 * the configuration and associate reads that NetworkPanel makes. Writes replace the stored
 * configuration, and resetModule empties the associate list.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.FAConfiguration;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.serial.DTSerialComm;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Creates a random number of mock modules, populates all of them with random
 * parameters, and provides a way to retrieve that module's configuration.
 */
public class MockModule extends DTModule {

	/**
	 * One unseeded Random is shared by the factory and every instance, so each run gives a
	 * different network.
	 */
	private static final Random random = new Random();
	
	/**
	 * @return a LinkedList<Module> of mock modules
	 */
	public static List<Module> createMockModules() {
		List<Module> modules = new LinkedList<Module>();
		int size = 3 + random.nextInt(14); // 3-16 modules
		for( int i=0; i<size; i++ ) {
			byte deviceType;
			// r is 0 to 14: 0 and 1 give an AP (2 in 15), 2 to 4 an RE (3 in 15), and 5 to 14 an
			// ED (10 in 15).
			int r = random.nextInt(15); // 15 just to tweak the odds a bit
			if(r<2) deviceType = NodeConfiguration.DEVICE_AP;
			else if(r<5) deviceType = NodeConfiguration.DEVICE_RE;
			else deviceType = NodeConfiguration.DEVICE_ED;
			// Any int, negatives included, so two modules can share an address only by chance.
			int deviceAddress = random.nextInt();
			// With only IDs 0, 1 and 2, several modules land on the same network, as
			// NetworkPanel's grouping needs.
			int networkID = random.nextInt(3); // play with collisions
			NodeConfiguration mockConfig = new NodeConfiguration(
				deviceType,
				deviceAddress,
				(byte)3,
				FAConfiguration.DEFAULT.asByte(),
				(byte)1,
				networkID,
				(byte)0,
				(byte)0,
				(byte)0,
				(byte)0,
				(byte)0,
				new byte[16]);
			modules.add(new MockModule(mockConfig)); }
		return modules; }

	private List<Integer> mockAssociates = new LinkedList<Integer>();
	private NodeConfiguration mockConfig;

	public MockModule(NodeConfiguration mockConfig) {
		super((DTSerialComm)null);
		this.mockConfig = mockConfig; }

	@Override
	public NodeConfiguration readNodeConfiguration() {
		return this.mockConfig; }

	@Override
	public void writeNodeConfiguration(NodeConfiguration config) {
		this.mockConfig = config; }

	@Override
	public byte readAssociatesCount() {
		// The cast wraps a list longer than 127 entries to a negative count.
		return (byte)mockAssociates.size(); }

	@Override
	public void resetModule() {
		mockAssociates.clear(); }

	@Override
	public int[] readAssociatesList(int count) {
		int length = mockAssociates.size();
		int[] associatesList = new int[length];
		for( int i=0; i<length; i++ ) {
			associatesList[i] = mockAssociates.get(i); }
		return associatesList; }

	@Override
	public void deleteAssociate(int deviceAddress) {
		switch(mockConfig.getDeviceType()) {
			case NodeConfiguration.DEVICE_AP: if(mockAssociates.contains(deviceAddress)) return;
			                                  if(random.nextBoolean()) mockAssociates.add(deviceAddress);
			                                  break;
			case NodeConfiguration.DEVICE_ED: if(!mockAssociates.isEmpty()) break;
			                                  if(random.nextBoolean()) mockAssociates.add(deviceAddress);
			                                  break; } } }
