package com.renlara.subnet.mo;

import com.renlara.mo.AddressId;

import java.util.Collection;

/**
 * A partition of a subnet: its partition key and its members (Partition.Member).
 */
public interface Partition {

	/** Member type: full member */
	public static final int FULL_MEMBER = 1;

	/** Member type: limited member */
	public static final int LIMITED_MEMBER = 2;

	public AddressId getSubnetPrefix();

	/**
	 * Together with the subnet prefix, the key tells partitions apart when the cache is matched.
	 */
	public AddressId getPKey();

	/** The members, Partition.Member */
	public Collection getMembers();

	/**
	 * A port that is a member of a partition: the node GUID, the port number and the member type
	 * (FULL_MEMBER or LIMITED_MEMBER).
	 */
	public static class Member {
		private AddressId guid;
		private int port;
		private int type;

		/**
		 * The type is stored as given and is not checked against FULL_MEMBER or LIMITED_MEMBER.
		 */
		public Member(AddressId guid, int port, int type) {
			this.guid = guid;
			this.port = port;
			this.type = type;
		}

		public AddressId getGuid() {
			return guid;
		}

		public int getPort() {
			return port;
		}

		public int getType() {
			return type;
		}
	}
}
