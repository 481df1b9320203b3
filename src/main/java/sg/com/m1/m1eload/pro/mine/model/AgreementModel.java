/*
 * Holds the full terms and conditions text as one HTML fragment in a public static String, and the
 * class has no methods. Code that needs the text reads the field directly. The field is not final,
 * so an assignment anywhere changes what every later reader sees. The initializer joins only
 * string literals with +, which makes it a compile-time constant expression. javac therefore folds
 * it into a single string in the class constant pool, and no concatenation runs at load time.
 */
package sg.com.m1.m1eload.pro.mine.model;

/**
 * Nothing here loads, escapes or formats the text; rendering it is left to whatever view receives
 * it. A single constant string in a class file is limited to 65535 bytes of modified UTF-8, so
 * enlarging this text substantially can make compilation fail.
 */
public class AgreementModel {
    /**
     * The markup opens with a title h3 heading, followed by h3 headings for sections numbered 1 to
     * 12. Section and clause numbers are plain text placed just before the tag they label, and
     * list entries inside a paragraph are separated by br tags. The "\n" pieces add raw newlines,
     * which an HTML renderer treats as ordinary whitespace. Non-ASCII characters, such as the
     * non-breaking space, curly quotes and apostrophe, are written as Java unicode escapes.
     * Straight double quotes are escaped because an unescaped quote would end the literal. Shown
     * as plain text, every tag would appear literally.
     */
    public static String agrrent= "<h3>Acme E-LOAD WEB PORTAL TERMS AND CONDITIONS</h3>" +
            "<P></P>" +
            "<P>PLEASE READ THESE TERMS AND CONDITIONS CAREFULLY. BY ACCESSING AND/OR USING THIS WEB PORTAL " + 
    		"OR ANY CONTENT OR SERVICES THEREIN, YOU AGREE TO BE BOUND BY THESE TERMS AND CONDITIONS IN ADDITION TO ANY OTHER TERMS " + 
    		"AND CONDITIONS AS MAY BE APPLICABLE TO YOU. IF YOU DO NOT AGREE TO THESE TERMS AND CONDITIONS, PLEASE DISCONTINUE YOUR " + 
    		"ACCESS AND USE OF THIS WEB PORTAL OR ANY CONTENT OR SERVICES THEREIN. ALL CONTENT OR SERVICES AVAILABLE ON THIS WEB " + 
    		"PORTAL IS STRICTLY FOR COMMERCIAL USE ONLY, AND MAY NOT BE USED FOR OTHER PURPOSES WITHOUT THE PRIOR WRITTEN CONSENT OF Acme. " + 
    		"Acme MAY MAKE CHANGES TO OR REVISE THESE TERMS AND CONDITIONS AT ANY TIME WHICH WILL BE PUBLISHED ON THIS WEB PORTAL. BY " + 
    		"ACCESSING AND/OR USING THIS WEB PORTAL OR ANY CONTENT OR SERVICES THEREIN, YOU AGREE TO BE BOUND BY ANY SUCH CHANGES OR " + 
    		"REVISIONS. PLEASE ENSURE THAT YOU CHECK BACK PERIODICALLY TO ENSURE THAT YOU ARE AWARE OF ANY SUCH CHANGES OR REVISIONS." +
            "</P>" +
            "\n" +
            "1.<h3>DEFINITIONS</h3>" +
            "1.1." +
            "<P>In these Portal Terms, the following terms and expressions shall have the following meanings:\u00a0" + 
            "</P>" +
            "<P></P>" +
            "<P>\u201cAccount\u201d refers to the retailer\u2019s account to access the Portal and Contents and Services.</P>" +
            "<P></P>" +
            "\"Agreement\" refers to these Portal Terms;\u00a0" + 
            "</P>" +
            "<P></P>" +
            "\"Content\" refers to any and all material available on this Portal including without limitation Acme's logos and all other trademarks, logos, trade names and service marks, and any advertisements or promotional material;\u00a0" + 
            "</P>" +
            "\n" +
            "<P></P>" +
            "\"You\" or \"your\" refers to any person that accesses and/or uses this Portal or any Content and/or Services which are available on or via this Portal;</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "\"Portal\" refers to this internet website;</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "\u201cPortal Terms\u201d refer to the terms and conditions as set out hereunder;</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "\"Services\" refers to all services provided or products sold by Acme via this Portal;</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "Any and all references to \"we\", \"us\", \"our\" or \"Acme\" shall refer to the relevant Acme entity that is providing the Services to you (including its successors and assigns).</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "1.2." +
            "<P>The headings used in these Portal Terms are for convenient reference only and do not affect interpretation.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "1.3." +
            "<P>Words indicating the singular include the plural and vice versa, and words indicating a gender include every gender, unless the context otherwise requires.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "1.4." +
            "<P>No adverse inference shall be drawn against the party responsible for the preparation of these Portal Terms.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "2.<h3>USE of the portal" +
            "</h3>\n" +
            "\n" +
            "2.1." +
            "<P>This Agreement governs your access and use of the Portal.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "2.2." +
            "<P>Unless otherwise stated, all Content and Services offered on the Portal are provided within Singapore only.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "2.3." +
            "<P>All Content and Services (including without limitation any purchases made by you on the Portal) offered on or via the Portal are subject to compliance with these Portal Terms, Acme's General Terms and Conditions and applicable service or business specific terms and conditions and policies as stated on the rules and registration guidelines, and the terms of any business or partnership contract, as may be required by Acme. In the event of any conflict or inconsistency between any of these terms, such conflict or inconsistency shall be resolved in a manner most favourable to Acme, as determined by Acme at its sole and absolute discretion.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "2.4." +
            "<P>Without prejudice to the generality of these Portal Terms, Acme may at its sole and absolute discretion, modify, remove suspend or disable the Portal, or discontinue, withdraw or suspend any Content and/or Services without notice or liability to you. </P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "2.5." +
            "<P>Acme may at its sole and absolute discretion, at any time with or without notice to you, temporarily suspend the Portal for operational reasons, including without limitation repair, modification, maintenance, upgrade or improvement of the Portal, without liability to you.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.<h3>Access AND SECURITY</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.1." +
            "<P>In accessing and/or using the Portal, you will be required to provide your active login details. You shall provide us with accurate, complete and updated information as may be required.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.2." +
            "<P>You are responsible for all activities and transactions that occur under your Account. You are also responsible for the security of your Account. You must take all appropriate measures to ensure the security and confidentiality of your Account details. In the event of any compromise in the security of your Account details, you must inform us immediately. Until such notification is received and confirmed by us and access is disabled at your request, you shall be responsible for all consequences arising from any unauthorized or fraudulent use of the Portal through your Account.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.3." +
            "<P>Acme shall not be responsible for maintaining records of your activities and transactions carried out via the Portal or providing you with information about your activities and transactions while using the Portal. Without prejudice to the foregoing, in the absence of fraud or manifest error, all our records relating to your account are conclusive evidence of the accuracy, completeness and truth of all matters stated therein. Our decision on all matters relating to the activities and transactions carried out under your Account will be final and conclusive.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.4." +
            "<P>Transaction information stored and reflected on the Portal and E-load Mobile App are specific to your activities and transactions carried out via the Portal and App only. Information relating to activities and transactions carried out in relation to your Account without use of the Portal or E-load App will not be reflected on the Portal.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "3.5." +
            "<P>Acme reserves the right to refuse access to the Portal and Acme will notify you in the event of such refusal.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "4.<h3>Purchases AND SALES</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "4.1." +
            "<P>Where applicable, the Content and Services provided on the Site are subject to prices stated by Acme and to the fullest extent permissible at law; no requests for refunds will be entertained once a purchase or sale transaction has been completed or approved by Acme. All prices are inclusive of applicable GST, unless otherwise stated. You agree to make payment in the manner required of all and any charges that may be notified to you by Acme on the Portal or otherwise. Any disputes raised by you in relation to sales, billing or payment shall be treated in accordance with Acme\u2019s General Terms and Conditions.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "4.2." +
            "<P>With respect to all promotions in respect of Services offering gifts or premiums, all gifts and premiums are only available while stocks last. Acme reserves the right to substitute any gifts or premiums with another item of similar value subject to availability of stocks. For the avoidance of doubt, to the fullest extent permissible by law, Acme makes no warranties express or implied as to the gift or premium and will not be responsible for the accuracy of any descriptions or specifications, or for any defects or failures thereto, whatsoever and howsoever arising.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "4.3." +
            "<P>For the avoidance of doubt, all pricing and availability of Content and/or Services on the Portal are subject to change and Acme does not guarantee that such information will be error-free, complete, accurate or reliable. Acme reserves the right to reject or cancel any orders resulting from such errors or inaccuracy, without liability to you.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.<h3>PRIVACY, COOKIES AND OTHER TECHNOLOGIES</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.1." +
            "<P>In accessing and/or using this Portal, you may be required to provide your personal and business data to us. Such personal and business data includes, without limitation your name, mailing address, phone number, email address and any other information that may identify you. You shall provide us with accurate, complete and updated data as may be required. You consent to our collection, use and disclosure of such data for the following purposes:<br>" +
            "\n" +
            "\uf0b7The provision of Services and Products to you;<br>" +
            "\n" +
            "\uf0b7Any other reasonable purpose in connection to, or ancillary to the provision of Services and Products; and<br>" +
            "\n" +
            "\uf0b7Such other purposes for which we have your consent.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.2." +
            "<P>Cookies are small data files that are placed on your computer by websites that you visit. We use web analytic tools such as cookies to automatically collect your personal and business data when you visit the Portal. The data which we may collect from your use of the Portal by use of cookies are:<br>" +
            "\n" +
            "\uf0b7Information about the type of browser you use;<br>" +
            "\n" +
            "\uf0b7Details of the web pages you have viewed;<br>" +
            "\n" +
            "\uf0b7Your IP address;<br>" +
            "\n" +
            "\uf0b7The hyperlinks you have clicked;<br>" +
            "\n" +
            "\uf0b7The websites you have visited before arriving at the Portal; and<br>" +
            "\n" +
            "\uf0b7Account information created and/or used for accessing the Portal, where applicable.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.3." +
            "<P>Your personal and business data is collected for the following purposes and you consent to our collection, use and disclosure of data for the following purposes:<br>" +
            "\n" +
            "\uf0b7To improve the Portal to serve you better;<br>" +
            "\n" +
            "\uf0b7For service/demographics profiling;<br>" +
            "\n" +
            "\uf0b7For trend and marketing analysis; and<br>" +
            "\n" +
            "\uf0b7Such other purposes for which we have your consent.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "<P>Most internet browsers are initially set up to accept cookies. You can change the settings to block cookies or to alert you when cookies are being sent to your device. If you disable the cookies your experience on the Portal may be impacted.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.4." +
            "<P>We also use Google Analytics in order to enhance user experience of the Portal. You can find out more about Google's position on privacy with regards to the Google Analytics </P>" +
            "service at <a href=\u201dhttp://www.google.com/analytics/learn/privacy.html\u201d>http://www.google.com/analytics/learn/privacy.html </a>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "5.5." +
            "<P>We treat your personal and business data in accordance with applicable laws.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "6.<h3>HYPERLINKS and third party websites" +
            "</h3>\n" +
            "<P></P>" +
            "\n" +
            "6.1." +
            "<P>The Portal may include hyperlinks to websites which are owned or operated by third parties. Such third party websites are not under our control. Acme cannot accept responsibility for the contents of or the consequences of accessing any such third party websites or any link contained in such websites. Hyperlinks are provided only as a form of convenience and hyperlinks which are found on the Portal shall not be construed as an endorsement or verification of such third party websites or the contents found therein by Acme. You agree that your access to and/or use of such third party websites is at your sole risk and subject to any terms and conditions of access and/or use of such third party websites as may be applicable. </P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.<h3>CONDUCT AND ACCEPTABLE USE</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.1." +
            "<P>You shall use the Portal for lawful purposes only in accordance with these Portal Terms and in compliance with all applicable laws and regulations. Without prejudice to the generality of the aforesaid, you may not resell, distribute, provide, sublicense or offer in any way whatsoever, any Services to any third party whether for profit or not, without Acme's approval in writing.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.2." +
            "<P>You are responsible for any content which you post or transmit on or via the Portal.<P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.3." +
            "<P>You agree that caching, hyperlinking to, and framing of the Portal or any Content are strictly prohibited. You shall not, in respect of your use of this Portal and/or the Services, submit, upload, transmit, post, distribute, or link any material that:<br>" +
            "\n" +
            "\uf0b7is inappropriate, profane, defamatory, abusive, threatening, obscene, indecent, infringing or unlawful in any jurisdiction;<br>" +
            "\n" +
            "\uf0b7contains any advertising and/or promotional messages;<br>" +
            "\n" +
            "\uf0b7contains viruses, Trojan horses, worms, time bombs, cancelbots or any other harmful, disruptive or deleterious programs; and/or<br>" +
            "\n" +
            "\uf0b7is protected by intellectual property rights, proprietary rights, privacy rights, publicity rights or any other applicable law unless you have received all requisite consents.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.4." +
            "<P>You shall not use or allow the Portal or any Content and/or Services (whether wholly or in part) to be used in the following ways:<br>" +
            "\n" +
            "\uf0b7to make or attempt to make any illegal or unauthorized access to any part or component to the Portal or any Content and/or Services; Acme's network or any third party equipment, accounts, systems or networks which you may be able to access or connect to via the Portal whether directly or indirectly; to carry out any activity which may be used as a precursor to an attempted system penetration (i.e. port, stealth, security or penetration scans or other information gathering activity) on Acme or Acme's service providers' servers or networks;<br>" +
            "\n" +
            "\uf0b7to disrupt or undermine the security of the various networks and systems that are connected to the Portal or any Content and/or Services, or violate the regulations, policies or procedures of such networks. This can include any failure to update software used on your account or website that is known to be vulnerable to malicious activity or exploitation;<br>" +
            "\n" +
            "\uf0b7to engage in any activity which would or is likely to generate network traffic in excess of reasonable and normal usage, cause network congestion or affect other users' enjoyment and/or use of the Portal any Content and/or Services;<br>" +
            "\n" +
            "\uf0b7to cause any disruption, interference, interruption or degradation to the Portal and any Content and/or Services, or to the various networks and systems that are connected to the Portal or any Content and/or Services including Acme's network; and/or<br>" +
            "\n" +
            "\uf0b7to engage in any activity, whether lawful or unlawful, that Acme determines at its sole and absolute discretion, to be harmful to Acme's operations, reputation, goodwill, customers or customer relations.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "7.5." +
            "<P>You acknowledge and agree that Acme has the right (but not the obligation) in its sole and absolute discretion to monitor all transmissions and (a) to disable any links to, or frames of any Portal containing inappropriate, profane, defamatory, abusive, threatening, obscene, indecent infringing or unlawful topics, names, material or information, or any material or information that violates any written law, any applicable intellectual property, proprietary, privacy or publicity rights; (b) remove and any all content on or via the Portal which is in violation of these Portal Terms or is otherwise objectionable.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "8.<h3>INTELLECTUAL PROPERTY RIGHTS" +
            "</h3>\n" +
            "<P></P>" +
            "\n" +
            "8.1." +
            "<P>\u201cAcme\" and the names of all Acme products and Services on the Portal are either trademarks and/or service marks of Acme. Other product and company names mentioned the Portal may be trademarks and/or service marks of their respective owners.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "8.2." +
            "<P>The copyright, trademark, patent or other intellectual property rights in the contents of the Portal (including, without limitation, all designs, logos, Acme's names, text, sound recordings, music, images, graphics, video and links) are owned by Acme and the respective third party entities as identified on the Portal. No licence or right is granted and your use of the Portal and/or the Services therein shall not constitute any licence or right of use. As such, you shall not reproduce, transmit, republish, upload, post, broadcast, adapt, distribute, display, license and/or alter in whole or in part any of the foregoing in any manner without the prior written consent of Acme.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "9.<h3>INDEMNITY</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "9.1." +
            "<P>You agree to indemnify and hold each of the relevant Acme entity and its directors, officers, employees, suppliers, vendors, licensors, agents and any third party content providers harmless from any claims, demands, losses, damages or expenses (including legal fees), arising from, relating to and/or in connection with (a) your use of the Portal and/or use of the Content and/or Services therein; and/or (b) your breach of any of the Portal Terms herein; and/ or (c) intellectual property infringement pertaining to any content which you post or transmit on or via the Portal.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "10.<h3>DISCLAIMER OF WARRANTIES</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "10.1." +
            "<P>The Portal and all Content and Services provided on the Portal are provided on an \"as is\" and \"as available\" basis and you accept that your access or use of the Portal (and all Content and Services provided on the Portal) are at your own risk. Acme expressly disclaims all warranties of any kind, whether express or implied, including implied warranties of merchantability, satisfactory quality, fitness for a particular purpose and non-infringement, to the fullest extent allowed by law. Without prejudice or limitation to the foregoing, Acme makes no warranty as to the sequence, accuracy, completeness, security, compatibility, timeliness, reliability, quality, suitability, reliability, originality or non-infringement of any Content or Service obtained or provided on the Portal. Acme does not warrant that the Portal and any Service provided on the Portal will be provided uninterrupted or available at all times or free from errors or that any identified defect will be corrected; further, no such warranty is given that the Portal and any Services provided on the Portal and access to them are free of viruses, malicious destructive or corrupting code or program or other harmful components. If you encounter any difficulties in accessing the Portal, Acme may, at its sole and absolute discretion, extend help and assistance to you as an act of goodwill but shall in no event be obliged to provide the same. The provision of such help and assistance shall in no event be deemed an acknowledgement and/or acceptance of any liability on Acme's part.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "11.<h3>LIMITATION OF LIABILITY" +
            "</H3>\n" +
            "<P></P>" +
            "\n" +
            "<P>Without prejudice to the foregoing, and to the fullest extent allowed by the law, in no event shall Acme be liable for any direct, indirect, incidental, special, punitive or consequential damages, losses, costs or expenses including without limitation loss of revenue or profit (collectively, \"Losses\") whether based on warranty, contract, tort, including negligence, strict liability under statute or otherwise, and whether or not Acme is advised of the possibility of such Losses suffered or incurred by the Customer by reason of or in connection with the use of the Portal and Services provided on the Portal.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "11.1." +
            "<P>Notwithstanding the above, if for any reason Acme cannot rely on the limitations of liability set out hereinabove and Acme is deemed liable to you, Acme's maximum liability in contract, tort (including negligence or breach of statutory duty) or otherwise to you and anyone who uses our Services (except for death or personal injury to the extent required by law) shall be, limited to the lower of Singapore Dollars Five Thousand only (S$5000) or the total of your three (3) months' charges preceding the event or series of events.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.<h3>GENERAL TERMS</h3>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.1." +
            "<p>No delay or failure by Acme to take any action or to enforce or exercise any of its rights in this Agreement will operate as a waiver of such rights by Acme, nor will such failure or delay in any way prejudice or affect Acme's rights at any time thereafter to act strictly in accordance with our rights in this Agreement.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.2." +
            "<P>This Agreement and any rights, obligations and licenses granted therein may not be assigned or transferred by you, but may be assigned or transferred by Acme without restriction.</P>" +
            "<P></P>" +
            "\n" +
            "12.3." +
            "<p>This Agreement constitutes the entire agreement between you and Acme and supersedes all prior agreements, understandings, writings, proposals, representations and communications, oral or written, whether by you or Acme, with respect to the subject matter of the Agreement and the transactions contemplated by it.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.4." +
            "<P>If any of these Portal Terms is held to be unenforceable, invalid or illegal for any reason, that provision shall to the extent permissible be severed from this Agreement, save and except that the remaining provisions shall remain in full force and effect to the extent applicable.</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.5." +
            "<P>These Portal Terms are for the benefit of Acme and its directors, officers, employees, suppliers, vendors, licensors, agents and any third party content providers to the Portal. Each of these entities shall have the right to assert and enforce any of these provisions against you. Save as aforesaid, a person (including any user) or business who is not a party to this Agreement has no right to enforce any of these Portal Terms under the Contracts (Rights of Third Parties) Act (Cap 53B).</P>" +
            "\n" +
            "<P></P>" +
            "\n" +
            "12.6." +
            "<P>Your access and/or use of this Portal is subject to compliance with these Portal Terms and shall be governed by and construed in accordance with the laws of Singapore and you agree to submit to the exclusive jurisdiction of the courts of Singapore.</p>";
}
