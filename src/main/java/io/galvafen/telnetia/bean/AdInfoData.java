package io.galvafen.telnetia.bean;

/**
 * Payload of the older ad reply (AdInfoDTO). Nothing reads from it; the current reply is
 * AdInformationData.
 */
public class AdInfoData {
}
