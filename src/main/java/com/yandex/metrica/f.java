/*
 * Defines a tree of immutable Protocol Buffers lite messages, each with a Builder and a stream
 * PARSER. Data comes in two ways. A PARSER's private stream constructor reads the input tag by tag
 * into fields and presence bits. A Builder's setters set the same bits, and its d() copies values
 * and bits into a new message. Data goes out through writeTo, which calls getSerializedSize first
 * so every nested size is cached before length prefixes are written. Each message caches its
 * isInitialized answer and its size, which holds because field values are not changed once a parse
 * or build returns. The outer message a holds two f.c values and a list of b; each b holds a
 * number, a d and a list of b_2, and d nests further messages down to numbers and strings.
 */
package com.yandex.metrica;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; it scopes the message classes a and c and the marker interfaces b and
 * d, so every type is reached through this name.
 */
public final class f {

    /**
     * Top-level message. Fields 1 and 2 each hold an f.c, and field 3 is a repeated list of b.
     * Only field 1 is required and must itself be initialized. Field 2 is checked only when its
     * bit is set, and every element of field 3 must be initialized.
     */
    public static final class a extends GeneratedMessageLite implements f.b {
        private static final long serialVersionUID = 0L;
        /**
         * Each call to parsePartialFrom builds a fresh message through the private stream
         * constructor. A parse error comes back as InvalidProtocolBufferException with that partly
         * filled message attached.
         */
        public static Parser<a> PARSER = new AbstractParser<a>() {
            @Override
            public a parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new a(input, extensionRegistry);
            }
        };
        /**
         * Returned by a() and compared by identity in the merge methods. The static block fills
         * its fields, so its getters return empty values rather than null.
         */
        private static final a defaultInstance = new a();
        // cached isInitialized(): -1 unknown, 0 false, 1 true
        private byte g = -1;
        // cached serialized size, -1 until computed
        private int h = -1;
        // field 1
        private f.c d_4;
        // presence bits of fields 1 and 2
        private int c_2;
        // repeated field 3
        private List<b> f_2;
        // field 2
        private f.c e;

        static {
            // Runs at class initialization. It gives the default instance f.c default values in
            // fields 1 and 2 and an immutable empty list in field 3; its presence bits stay 0.
            defaultInstance.j();
        }

        @Override
        public MessageLite getDefaultInstanceForType() {
            // The same object that a() returns, so the library and this code agree on one default.
            return defaultInstance;
        }

        @Override
        public MessageLite.Builder newBuilderForType() {
            // A fresh builder with no bits set, equivalent to h().
            return new Builder();
        }

        @Override
        public MessageLite.Builder toBuilder() {
            // Returns a builder seeded with this message's set fields. Edits then go to the
            // builder, and the builder copies the shared list before its first append.
            return i();
        }

        /**
         * Used only by Builder.d(), which then writes each field and the presence bits straight
         * into the new instance.
         */
        private a(GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        /**
         * Only for the default instance. Its fields stay null until the static block calls j().
         */
        private a() {}

        public static a a() {
            // Always the same instance, which merge code relies on when it skips a message by
            // identity.
            return defaultInstance;
        }

        /**
         * Reads fields until tag 0 or until parseUnknownField returns false. A tag is the field
         * number times 8 plus the wire type, so 10, 18 and 26 are fields 1, 2 and 3, all
         * length-delimited (type 2).
         */
        private a(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults go in first, so fields missing from the input read back as f.c default
            // instances and an empty list.
            j();
            // bit 4 is set once the repeated list has been replaced by a mutable one
            int mutableBits = 0;
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, and case 0 then ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // A second field 1 in the stream is merged, not substituted. The
                            // earlier value becomes a builder, the new one is merged into it and
                            // the result is built. Fields set in the later copy win, and fields
                            // set only in the earlier one are kept.
                            f.c.Builder builder = null;
                            if ((c_2 & 1) == 1) {
                                builder = d_4.g();
                            }
                            d_4 = input.readMessage(f.c.PARSER, extensionRegistry);
                            if (builder != null) {
                                builder.a(d_4);
                                d_4 = builder.d();
                            }
                            c_2 |= 1;
                            break;
                        }
                        case 18: {
                            // Same merge-on-repeat rule as field 1, applied to field 2 and bit 2.
                            f.c.Builder builder = null;
                            if ((c_2 & 2) == 2) {
                                builder = e.g();
                            }
                            e = input.readMessage(f.c.PARSER, extensionRegistry);
                            if (builder != null) {
                                builder.a(e);
                                e = builder.d();
                            }
                            c_2 |= 2;
                            break;
                        }
                        case 26:
                            // The first element swaps the shared empty list for a private
                            // ArrayList. Later elements append to it in stream order, so the list
                            // keeps the wire order.
                            if ((mutableBits & 4) != 4) {
                                f_2 = new ArrayList<>();
                                mutableBits |= 4;
                            }
                            f_2.add(input.readMessage(b.PARSER, extensionRegistry));
                            break;
                        default:
                            // Tags this class does not handle go to the superclass to skip. A
                            // false return ends the message early instead of failing it.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException ex) {
                // Attaches this partly filled message, so Builder.mergeFrom can still merge the
                // fields read before the error.
                throw ex.setUnfinishedMessage(this);
            } catch (IOException ex) {
                // Other I/O failures are rewrapped, so callers see one exception type that also
                // carries the partial message.
                throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on every exit, so even the partial message attached to an exception holds
                // an unmodifiable list.
                if ((mutableBits & 4) == 4) {
                    f_2 = Collections.unmodifiableList(f_2);
                }
                makeExtensionsImmutable();
            }
        }

        @Override
        public Parser<a> getParserForType() {
            return PARSER;
        }

        public boolean b() {
            // Presence comes only from bit 1. c() still returns the f.c default instance when this
            // is false.
            return (c_2 & 1) == 1;
        }

        public f.c c() {
            // Never null after construction, because j() or a builder always stores an instance.
            return d_4;
        }

        public boolean d() {
            return (c_2 & 2) == 2;
        }

        public f.c e() {
            return e;
        }

        public List<b> f() {
            // Returns the stored list itself. After a parse or build it is unmodifiable, so
            // callers cannot append to it.
            return f_2;
        }

        public int g() {
            // Element count of field 3; 0 for a message parsed without any field 3 entries.
            return f_2.size();
        }

        public b a(int index) {
            // Valid indexes run from 0 to g() - 1. Any other index throws from List.get.
            return f_2.get(index);
        }

        /**
         * Puts default values in place without touching the presence bits. Only the static block
         * and the stream constructor call it, and both start with c_2 at 0.
         */
        private void j() {
            d_4 = f.c.a();
            e = f.c.a();
            f_2 = Collections.emptyList();
        }

        /**
         * Computed once and kept in g. For example, a message with field 1 unset fails at the
         * first check and stores 0, so later calls return false without walking the list.
         */
        @Override
        public final boolean isInitialized() {
            byte memoized = g;
            if (memoized != -1) {
                return memoized == 1;
            }
            if (!b()) {
                g = 0;
                return false;
            }
            if (!c().isInitialized()) {
                g = 0;
                return false;
            }
            // Field 2 is optional. An unset field 2 passes even though its f.c default instance,
            // with neither required field set, would not.
            if (d() && !e().isInitialized()) {
                g = 0;
                return false;
            }
            // Each element of field 3 must be initialized; an empty list passes this loop.
            for (int i = 0; i < g(); i++) {
                if (!a(i).isInitialized()) {
                    g = 0;
                    return false;
                }
            }
            g = 1;
            return true;
        }

        /**
         * Calls getSerializedSize first, so this message, and through computeMessageSize every
         * nested one, has its size cached before writeMessage writes the length prefixes. Fields
         * go out in number order and only when their bit is set. A set field whose value equals
         * the default is still written.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((c_2 & 1) == 1) {
                output.writeMessage(1, d_4);
            }
            if ((c_2 & 2) == 2) {
                output.writeMessage(2, e);
            }
            // Each list element is written as its own field 3 entry, which is how the parser reads
            // it back, one element per tag 26.
            for (int i = 0; i < f_2.size(); i++) {
                output.writeMessage(3, f_2.get(i));
            }
        }

        /**
         * Adds, for each set field, the tag, length and body bytes, and caches the sum in h. For
         * example, a 5-byte nested message in field 1 costs 1 tag byte, 1 length byte and 5 body
         * bytes, 7 in all.
         */
        @Override
        public int getSerializedSize() {
            int size = h;
            if (size == -1) {
                size = 0;
                if ((c_2 & 1) == 1) {
                    size += CodedOutputStream.computeMessageSize(1, d_4);
                }
                if ((c_2 & 2) == 2) {
                    size += CodedOutputStream.computeMessageSize(2, e);
                }
                for (int i = 0; i < f_2.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(3, f_2.get(i));
                }
                // The cache is written only here and never reset, which is correct only while
                // field values stay fixed after build or parse.
                h = size;
            }
            return size;
        }

        /**
         * Java serialization writes the superclass's replacement object instead of these fields.
         */
        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Empty builder with every field at its default and no bits set.
         */
        public static Builder h() {
            return new Builder();
        }

        /**
         * Builder seeded from this message; toBuilder uses it, and its edits never reach this
         * instance.
         */
        public Builder i() {
            return new Builder().a(this);
        }

        /**
         * Mutable staging area for a. Values collect here, and d() hands them to a new message.
         * The list field d is shared with messages until k() copies it.
         */
        public static final class Builder extends GeneratedMessageLite.Builder implements f.b {
            /**
             * Bits 1 and 2 mark fields 1 and 2 as set. Bit 4 means d is a private ArrayList that
             * this builder may append to.
             */
            private int a_3;
            private f.c b = f.c.a();
            private f.c c_2 = f.c.a();
            /**
             * Starts as the shared immutable empty list; k() copies it before the first append.
             */
            private List<b> d = Collections.emptyList();

            private Builder() {}

            /**
             * Throws the library's uninitialized-message exception when a required field is
             * missing; buildPartial skips that check.
             */
            @Override
            public MessageLite build() {
                return c();
            }

            @Override
            public MessageLite buildPartial() {
                return d();
            }

            @Override
            public GeneratedMessageLite getDefaultInstanceForType() {
                return a.a();
            }

            /**
             * Casts to a, so a message of another type fails with ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                return a((a) message);
            }

            /**
             * Resets each field to its default and drops every presence bit. Clearing bit 4 makes
             * the next append copy the empty list instead of writing into a shared one.
             */
            @Override
            public Builder clear() {
                super.clear();
                b = f.c.a();
                a_3 &= ~1;
                c_2 = f.c.a();
                a_3 &= ~2;
                d = Collections.emptyList();
                a_3 &= ~4;
                return this;
            }

            /**
             * Copies by building a partial message and merging it into a new builder. As a side
             * effect, d() wraps this builder's list and clears bit 4, so the next append here
             * copies it again.
             */
            @Override
            public Builder clone() {
                return new Builder().a(d());
            }

            /**
             * Checks the built message, not the builder, so the message's cached answer is also
             * filled in here.
             */
            public a c() {
                a result = d();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every field value whether set or not and maps the bits one to one. The list
             * is handed over, wrapped as unmodifiable first if the builder owned it.
             */
            public a d() {
                a result = new a(this);
                int fromBits = a_3;
                int toBits = 0;
                if ((fromBits & 1) == 1) {
                    toBits |= 1;
                }
                result.d_4 = b;
                if ((fromBits & 2) == 2) {
                    toBits |= 2;
                }
                result.e = c_2;
                // Clearing bit 4 after wrapping means a later append through k() copies the list,
                // so the built message's list stays unchanged.
                if ((a_3 & 4) == 4) {
                    d = Collections.unmodifiableList(d);
                    a_3 &= ~4;
                }
                result.f_2 = d;
                result.c_2 = toBits;
                return result;
            }

            /**
             * Merges the set fields of message into this builder. Sub-messages go through b() and
             * c(), which merge into any value already set, and list elements are appended after
             * existing ones. The default instance is skipped by identity, since it has nothing
             * set.
             */
            public Builder a(a message) {
                if (message != a.a()) {
                    if (message.b()) {
                        b(message.c());
                    }
                    if (message.d()) {
                        c(message.e());
                    }
                    // Example: if the builder list is empty and the message list is [x, y], the
                    // message's unmodifiable list is adopted as is and bit 4 is cleared. If the
                    // builder list is [w], k() makes an ArrayList first and the result is [w, x,
                    // y].
                    if (!message.f_2.isEmpty()) {
                        if (d.isEmpty()) {
                            d = message.f_2;
                            a_3 &= ~4;
                        } else {
                            k();
                            d.addAll(message.f_2);
                        }
                    }
                }
                return this;
            }

            /**
             * Same rule as the message's isInitialized, evaluated on the builder's current state.
             * It is not cached, because the builder can still change.
             */
            @Override
            public final boolean isInitialized() {
                if (!e() || !f().isInitialized() || (g() && !h().isInitialized())) {
                    return false;
                }
                for (int i = 0; i < i(); i++) {
                    if (!a(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a whole a and merges it into this builder. On a parse error, the finally
             * block merges the partial message from the exception before the exception propagates,
             * so fields read before the error stay in the builder.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                a parsed = null;
                try {
                    parsed = a.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException ex) {
                    parsed = (a) ex.getUnfinishedMessage();
                    throw ex;
                } finally {
                    if (parsed != null) {
                        a(parsed);
                    }
                }
                return this;
            }

            public boolean e() {
                // Reports bit 1 only; f() returns a default instance when this is false.
                return (a_3 & 1) == 1;
            }

            public f.c f() {
                return b;
            }

            /**
             * Replaces field 1 outright and sets bit 1; null is refused before any state changes.
             */
            public Builder a(f.c value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                b = value;
                a_3 |= 1;
                return this;
            }

            /**
             * Merges value into field 1. If field 1 is already set to something other than the
             * default instance, old and new are combined through an f.c builder, so fields set in
             * value override. Otherwise value simply replaces it.
             */
            public Builder b(f.c value) {
                if ((a_3 & 1) == 1 && b != f.c.a()) {
                    b = f.c.a(b).a(value).d();
                } else {
                    b = value;
                }
                a_3 |= 1;
                return this;
            }

            public boolean g() {
                return (a_3 & 2) == 2;
            }

            public f.c h() {
                return c_2;
            }

            /**
             * Same merge rule as b(), but for field 2 and bit 2.
             */
            public Builder c(f.c value) {
                if ((a_3 & 2) == 2 && c_2 != f.c.a()) {
                    c_2 = f.c.a(c_2).a(value).d();
                } else {
                    c_2 = value;
                }
                a_3 |= 2;
                return this;
            }

            /**
             * When bit 4 is clear, d may be the shared empty list or a message's unmodifiable
             * list. It is therefore copied into a new ArrayList before any append.
             */
            private void k() {
                if ((a_3 & 4) != 4) {
                    d = new ArrayList<>(d);
                    a_3 |= 4;
                }
            }

            public int i() {
                // Size of the builder's current list, whether shared or private.
                return d.size();
            }

            public b a(int index) {
                return d.get(index);
            }

            /**
             * Appends every value after k() has made d private; the superclass helper does the
             * actual adding.
             */
            public Builder a(Iterable<? extends b> values) {
                k();
                GeneratedMessageLite.Builder.addAll(values, d);
                return this;
            }
        }

        /**
         * Element type of a's field 3. Field 1 is a uint64 number, field 2 a d message and field 3
         * a repeated list of b_2. Fields 1 and 2 are required, and field 2 and every list element
         * must themselves be initialized.
         */
        public static final class b extends GeneratedMessageLite implements a.c {
            private static final long serialVersionUID = 0L;
            /**
             * Each parse builds a fresh b through the stream constructor; errors carry the partly
             * filled b.
             */
            public static Parser<b> PARSER = new AbstractParser<b>() {
                @Override
                public b parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new b(input, extensionRegistry);
                }
            };
            /**
             * Default instance for b, filled by the static block and compared by identity in
             * Builder.a(b).
             */
            private static final b defaultInstance = new b();
            // cached isInitialized(): -1 unknown, 0 false, 1 true
            private byte g = -1;
            // cached serialized size, -1 until computed
            private int h = -1;
            // presence bits of fields 1 and 2
            private int c_2;
            // field 1
            private long d_4;
            // repeated field 3
            private List<b_2> f_2;
            // field 2
            private d e;

            static {
                // Sets field 1 to 0, field 2 to d's default instance and field 3 to an immutable
                // empty list.
                defaultInstance.i();
            }

            @Override
            public MessageLite getDefaultInstanceForType() {
                return defaultInstance;
            }

            @Override
            public MessageLite.Builder newBuilderForType() {
                return new Builder();
            }

            @Override
            public MessageLite.Builder toBuilder() {
                // Builder seeded from this message through h().
                return h();
            }

            private b(GeneratedMessageLite.Builder builder) {
                // Used only by Builder.d(), which fills in the fields and bits afterwards.
                super(builder);
            }

            private b() {}

            public static b a() {
                // Always the same instance, relied on by identity checks in merges.
                return defaultInstance;
            }

            /**
             * Uses the same loop as a's parser with different tags. Tag 8 is field 1 as a varint
             * (1 * 8 + 0), 18 is field 2 as a length-delimited d, and 26 is one b_2 element of
             * field 3.
             */
            private b(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                i();
                // bit 4 is set once the repeated list has been replaced by a mutable one
                int mutableBits = 0;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                // The bit is set before the read. If the read throws, the partial
                                // message reports field 1 as set with its default value 0.
                                c_2 |= 1;
                                // readUInt64 keeps all 64 bits in a long, so values above
                                // Long.MAX_VALUE read back negative. writeUInt64 emits the same
                                // bits again.
                                d_4 = input.readUInt64();
                                break;
                            case 18: {
                                // A repeated field 2 is merged into the earlier d through d's
                                // builder, so later set fields win and earlier ones survive.
                                d.Builder builder = null;
                                if ((c_2 & 2) == 2) {
                                    builder = e.k();
                                }
                                e = input.readMessage(d.PARSER, extensionRegistry);
                                if (builder != null) {
                                    builder.a(e);
                                    e = builder.d();
                                }
                                c_2 |= 2;
                                break;
                            }
                            case 26:
                                // The first element replaces the shared empty list with a private
                                // ArrayList; later ones append in stream order.
                                if ((mutableBits & 4) != 4) {
                                    f_2 = new ArrayList<>();
                                    mutableBits |= 4;
                                }
                                f_2.add(input.readMessage(b_2.PARSER, extensionRegistry));
                                break;
                            default:
                                // Unknown tags are skipped by the superclass; a false return ends
                                // this message.
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException ex) {
                    throw ex.setUnfinishedMessage(this);
                } catch (IOException ex) {
                    throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
                } finally {
                    // Runs on every exit, so the list is unmodifiable even in a partial message
                    // attached to an exception.
                    if ((mutableBits & 4) == 4) {
                        f_2 = Collections.unmodifiableList(f_2);
                    }
                    makeExtensionsImmutable();
                }
            }

            @Override
            public Parser<b> getParserForType() {
                return PARSER;
            }

            public boolean b() {
                // Bit 1 only; c() returns 0 whether field 1 is unset or set to 0.
                return (c_2 & 1) == 1;
            }

            public long c() {
                return d_4;
            }

            public boolean d() {
                // Bit 2 only; e() returns d's default instance when this is false.
                return (c_2 & 2) == 2;
            }

            public d e() {
                return e;
            }

            public int f() {
                // Element count of field 3.
                return f_2.size();
            }

            public b_2 a(int index) {
                // Valid indexes run from 0 to f() - 1; others throw from List.get.
                return f_2.get(index);
            }

            /**
             * Defaults only; presence bits are left as they are, which is 0 for both callers.
             */
            private void i() {
                d_4 = 0L;
                e = d.a();
                f_2 = Collections.emptyList();
            }

            /**
             * Unlike a, field 2 is required here. A b with field 1 set but no d fails before any
             * nested check.
             */
            @Override
            public final boolean isInitialized() {
                byte memoized = g;
                if (memoized != -1) {
                    return memoized == 1;
                }
                if (!b()) {
                    g = 0;
                    return false;
                }
                if (!d()) {
                    g = 0;
                    return false;
                }
                // Field 2 is known to be set at this point, so its own required fields decide the
                // result.
                if (!e().isInitialized()) {
                    g = 0;
                    return false;
                }
                // Every element of field 3 must be initialized; an empty list passes.
                for (int i = 0; i < f(); i++) {
                    if (!a(i).isInitialized()) {
                        g = 0;
                        return false;
                    }
                }
                g = 1;
                return true;
            }

            /**
             * Writes field 1 as a tag byte and a varint, then field 2 and the list elements
             * length-prefixed, in number order and only for set bits.
             */
            @Override
            public void writeTo(CodedOutputStream output) throws IOException {
                getSerializedSize();
                if ((c_2 & 1) == 1) {
                    output.writeUInt64(1, d_4);
                }
                if ((c_2 & 2) == 2) {
                    output.writeMessage(2, e);
                }
                for (int i = 0; i < f_2.size(); i++) {
                    output.writeMessage(3, f_2.get(i));
                }
            }

            /**
             * Example: with only field 1 set to 300, computeUInt64Size(1, 300) is 1 tag byte plus
             * 2 varint bytes, 3 in all. A value from 0 to 127 needs only 2.
             */
            @Override
            public int getSerializedSize() {
                int size = h;
                if (size == -1) {
                    size = 0;
                    if ((c_2 & 1) == 1) {
                        size += CodedOutputStream.computeUInt64Size(1, d_4);
                    }
                    if ((c_2 & 2) == 2) {
                        size += CodedOutputStream.computeMessageSize(2, e);
                    }
                    for (int i = 0; i < f_2.size(); i++) {
                        size += CodedOutputStream.computeMessageSize(3, f_2.get(i));
                    }
                    h = size;
                }
                return size;
            }

            /**
             * Java serialization goes through the superclass's replacement object.
             */
            @Override
            protected Object writeReplace() throws ObjectStreamException {
                return super.writeReplace();
            }

            /**
             * Empty builder with no bits set.
             */
            public static Builder g() {
                return new Builder();
            }

            /**
             * Builder seeded from this message, used by toBuilder.
             */
            public Builder h() {
                return new Builder().a(this);
            }

            /**
             * Mutable staging area for b. Values collect here, and d() hands them to a new b,
             * passing the list on without copying it.
             */
            public static final class Builder extends GeneratedMessageLite.Builder implements a.c {
                /**
                 * Bits 1 and 2 mark fields 1 and 2; bit 4 means d_4 is a private ArrayList.
                 */
                private int a_3;
                private long b_4;
                private d c = d.a();
                /**
                 * Starts shared and immutable; j() copies it before the first append.
                 */
                private List<b_2> d_4 = Collections.emptyList();

                private Builder() {}

                @Override
                public MessageLite build() {
                    // Fails when field 1, field 2 or a nested required field is missing.
                    return c();
                }

                @Override
                public MessageLite buildPartial() {
                    return d();
                }

                @Override
                public GeneratedMessageLite getDefaultInstanceForType() {
                    return b.a();
                }

                @Override
                public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                    // Casts to b, so another message type fails with ClassCastException.
                    return a((b) message);
                }

                /**
                 * Resets all three fields and every bit. Clearing bit 4 makes the next append copy
                 * the list instead of writing into the one a built message holds.
                 */
                @Override
                public Builder clear() {
                    super.clear();
                    b_4 = 0L;
                    a_3 &= ~1;
                    c = d.a();
                    a_3 &= ~2;
                    d_4 = Collections.emptyList();
                    a_3 &= ~4;
                    return this;
                }

                @Override
                public Builder clone() {
                    // Copies via buildPartial and merge. The side effect clears bit 4 here, so
                    // this builder copies its list on the next append.
                    return new Builder().a(d());
                }

                /**
                 * Builds, then checks the message, so the cached answer is filled in on success.
                 */
                public b c() {
                    b result = d();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                /**
                 * Copies every value and maps bits one to one; the owned list is wrapped as
                 * unmodifiable before it is handed over.
                 */
                public b d() {
                    b result = new b(this);
                    int fromBits = a_3;
                    int toBits = 0;
                    if ((fromBits & 1) == 1) {
                        toBits |= 1;
                    }
                    result.d_4 = b_4;
                    if ((fromBits & 2) == 2) {
                        toBits |= 2;
                    }
                    result.e = c;
                    // Once bit 4 is cleared, the next append through j() copies the list, leaving
                    // the built message's list as it was.
                    if ((a_3 & 4) == 4) {
                        d_4 = Collections.unmodifiableList(d_4);
                        a_3 &= ~4;
                    }
                    result.f_2 = d_4;
                    result.c_2 = toBits;
                    return result;
                }

                /**
                 * Field 1 is overwritten and field 2 is merged through b(d). List elements are
                 * appended after existing ones, with the same adopt-or-copy rule as
                 * a.Builder.a(a).
                 */
                public Builder a(b message) {
                    if (message != b.a()) {
                        if (message.b()) {
                            a(message.c());
                        }
                        if (message.d()) {
                            b(message.e());
                        }
                        // Example: an empty builder list adopts the message's list and clears bit
                        // 4. A non-empty one is first copied by j() and then extended.
                        if (!message.f_2.isEmpty()) {
                            if (d_4.isEmpty()) {
                                d_4 = message.f_2;
                                a_3 &= ~4;
                            } else {
                                j();
                                d_4.addAll(message.f_2);
                            }
                        }
                    }
                    return this;
                }

                /**
                 * Mirrors the message rule on the builder's current state, without caching.
                 */
                @Override
                public final boolean isInitialized() {
                    if (!e() || !f() || !g().isInitialized()) {
                        return false;
                    }
                    for (int i = 0; i < h(); i++) {
                        if (!a(i).isInitialized()) {
                            return false;
                        }
                    }
                    return true;
                }

                /**
                 * Merges a parsed b. On an error, the partial message from the exception is merged
                 * before rethrowing.
                 */
                @Override
                public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    b parsed = null;
                    try {
                        parsed = b.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException ex) {
                        parsed = (b) ex.getUnfinishedMessage();
                        throw ex;
                    } finally {
                        if (parsed != null) {
                            a(parsed);
                        }
                    }
                    return this;
                }

                public boolean e() {
                    // Bit 1 only; the stored number is not checked.
                    return (a_3 & 1) == 1;
                }

                /**
                 * Sets field 1 and bit 1. Any long is accepted and is written as an unsigned
                 * 64-bit value.
                 */
                public Builder a(long value) {
                    a_3 |= 1;
                    b_4 = value;
                    return this;
                }

                public boolean f() {
                    return (a_3 & 2) == 2;
                }

                public d g() {
                    // Returns d's default instance until a setter or merge stores a value.
                    return c;
                }

                /**
                 * Replaces field 2 and sets bit 2; null is refused before any change.
                 */
                public Builder a(d value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    c = value;
                    a_3 |= 2;
                    return this;
                }

                /**
                 * Merges into field 2 when it is already set to a non-default d; otherwise value
                 * replaces it. Either way, bit 2 ends up set.
                 */
                public Builder b(d value) {
                    if ((a_3 & 2) == 2 && c != d.a()) {
                        c = d.a(c).a(value).d();
                    } else {
                        c = value;
                    }
                    a_3 |= 2;
                    return this;
                }

                /**
                 * When bit 4 is clear, d_4 may be shared with a message, so it is copied into a
                 * new ArrayList before any append.
                 */
                private void j() {
                    if ((a_3 & 4) != 4) {
                        d_4 = new ArrayList<>(d_4);
                        a_3 |= 4;
                    }
                }

                public int h() {
                    // Size of the current list, whether shared or private.
                    return d_4.size();
                }

                public b_2 a(int index) {
                    return d_4.get(index);
                }

                /**
                 * Appends one element after making the list private. Null is refused before the
                 * list is touched.
                 */
                public Builder a(b_2 value) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    j();
                    d_4.add(value);
                    return this;
                }
            }

            /**
             * Element of b's field 3. It holds two uint64 numbers, an EventType and two string
             * fields, each string kept as either a String or a ByteString. Fields 1 to 3 are
             * required; the string fields are optional and not checked.
             */
            public static final class b_2 extends GeneratedMessageLite implements c {
                private static final long serialVersionUID = 0L;
                /**
                 * Each parse builds a fresh b_2; errors carry the partly filled one.
                 */
                public static Parser<b_2> PARSER = new AbstractParser<b_2>() {
                    @Override
                    public b_2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new b_2(input, extensionRegistry);
                    }
                };
                /**
                 * Default instance for b_2, filled by the static block.
                 */
                private static final b_2 defaultInstance = new b_2();
                // cached isInitialized(): -1 unknown, 0 false, 1 true
                private byte i = -1;
                // cached serialized size, -1 until computed
                private int j = -1;
                // presence bits of fields 1 to 5
                private int c;
                /**
                 * Field 1, a uint64 held in a long.
                 */
                private long d;
                /**
                 * Field 2, a uint64 held in a long.
                 */
                private long e;
                /**
                 * Field 3. EVENT_INIT, number 1, is the value read back when the field is unset.
                 */
                private EventType f_2;
                // String or ByteString
                private Object g;
                // String or ByteString
                private Object h;

                static {
                    // Sets both numbers to 0, field 3 to EVENT_INIT and both strings to empty
                    // String values.
                    defaultInstance.n();
                }

                @Override
                public MessageLite getDefaultInstanceForType() {
                    return defaultInstance;
                }

                @Override
                public MessageLite.Builder newBuilderForType() {
                    return new Builder();
                }

                @Override
                public MessageLite.Builder toBuilder() {
                    // Builder seeded from this message through m().
                    return m();
                }

                private b_2(GeneratedMessageLite.Builder builder) {
                    // Used only by Builder.d(), which fills in the fields afterwards.
                    super(builder);
                }

                private b_2() {}

                public static b_2 a() {
                    // Same instance every call, compared by identity in Builder.a(b_2).
                    return defaultInstance;
                }

                /**
                 * Tags 8 and 16 are fields 1 and 2 as varints, 24 is field 3 as a varint enum, and
                 * 34 and 42 are fields 4 and 5 as length-delimited bytes.
                 */
                private b_2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    n();
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // The bit is set before the read, so a failed read leaves a
                                    // partial message that reports field 1 as 0.
                                    c |= 1;
                                    d = input.readUInt64();
                                    break;
                                case 16:
                                    c |= 2;
                                    e = input.readUInt64();
                                    break;
                                case 24: {
                                    // An enum number EventType does not know, such as 0 or 8,
                                    // yields null. The field then stays unset and the number is
                                    // dropped, so a b_2 whose only field 3 value is unknown fails
                                    // isInitialized.
                                    EventType type = EventType.a(input.readEnum());
                                    if (type != null) {
                                        c |= 4;
                                        f_2 = type;
                                    }
                                    break;
                                }
                                case 34:
                                    c |= 8;
                                    // The bytes are stored as read, and no UTF-8 check is made
                                    // here. i() returns them without conversion.
                                    g = input.readBytes();
                                    break;
                                case 42:
                                    c |= 0x10;
                                    // Field 5 is stored as raw bytes in the same way as field 4.
                                    h = input.readBytes();
                                    break;
                                default:
                                    if (!parseUnknownField(input, extensionRegistry, tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw ex.setUnfinishedMessage(this);
                    } catch (IOException ex) {
                        throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
                    } finally {
                        makeExtensionsImmutable();
                    }
                }

                @Override
                public Parser<b_2> getParserForType() {
                    return PARSER;
                }

                public boolean b() {
                    // Bit 1 only; c() returns 0 when unset.
                    return (c & 1) == 1;
                }

                public long c() {
                    return d;
                }

                public boolean d() {
                    return (c & 2) == 2;
                }

                public long e() {
                    return e;
                }

                public boolean f() {
                    // Bit 4 only. g() returns EVENT_INIT when this is false, which is the same
                    // value a set field could hold.
                    return (c & 4) == 4;
                }

                public EventType g() {
                    return f_2;
                }

                public boolean h() {
                    return (c & 8) == 8;
                }

                /**
                 * Returns field 4 as bytes. A String stored by the builder is encoded as UTF-8
                 * once, and the ByteString replaces it in g, so later calls and the size
                 * computation reuse the same bytes. Example: a String "ab" becomes a 2-byte
                 * ByteString.
                 */
                public ByteString i() {
                    Object ref = g;
                    ByteString bytes;
                    if (ref instanceof String) {
                        bytes = ByteString.copyFromUtf8((String) ref);
                        g = bytes;
                    } else {
                        bytes = (ByteString) ref;
                    }
                    return bytes;
                }

                public boolean j() {
                    // Bit 0x10, which is 16, marks field 5.
                    return (c & 0x10) == 16;
                }

                /**
                 * Same String-to-bytes conversion and caching as i(), for field 5 and h.
                 */
                public ByteString k() {
                    Object ref = h;
                    ByteString bytes;
                    if (ref instanceof String) {
                        bytes = ByteString.copyFromUtf8((String) ref);
                        h = bytes;
                    } else {
                        bytes = (ByteString) ref;
                    }
                    return bytes;
                }

                /**
                 * Defaults only; it does not touch c, which is 0 for both callers.
                 */
                private void n() {
                    d = 0L;
                    e = 0L;
                    f_2 = EventType.EVENT_INIT;
                    g = "";
                    h = "";
                }

                /**
                 * Requires bits 1, 2 and 4. Fields 4 and 5 are optional and have no nested checks,
                 * so any bytes pass.
                 */
                @Override
                public final boolean isInitialized() {
                    byte memoized = i;
                    if (memoized != -1) {
                        return memoized == 1;
                    }
                    if (!b()) {
                        i = 0;
                        return false;
                    }
                    if (!d()) {
                        i = 0;
                        return false;
                    }
                    if (!f()) {
                        i = 0;
                        return false;
                    }
                    i = 1;
                    return true;
                }

                /**
                 * The enum is written by its number, so EVENT_CRASH goes out as 3. The string
                 * fields go through i() and k(), which may convert a stored String to bytes first.
                 */
                @Override
                public void writeTo(CodedOutputStream output) throws IOException {
                    getSerializedSize();
                    if ((c & 1) == 1) {
                        output.writeUInt64(1, d);
                    }
                    if ((c & 2) == 2) {
                        output.writeUInt64(2, e);
                    }
                    if ((c & 4) == 4) {
                        output.writeEnum(3, f_2.getNumber());
                    }
                    if ((c & 8) == 8) {
                        output.writeBytes(4, i());
                    }
                    if ((c & 0x10) == 16) {
                        output.writeBytes(5, k());
                    }
                }

                /**
                 * Example: fields 1 and 2 set to 1 and 2 and field 3 set to EVENT_ALIVE (7) take 2
                 * bytes each, 6 in all. Field 4 holding "ab" adds 1 tag byte, 1 length byte and 2
                 * body bytes.
                 */
                @Override
                public int getSerializedSize() {
                    int size = j;
                    if (size == -1) {
                        size = 0;
                        if ((c & 1) == 1) {
                            size += CodedOutputStream.computeUInt64Size(1, d);
                        }
                        if ((c & 2) == 2) {
                            size += CodedOutputStream.computeUInt64Size(2, e);
                        }
                        if ((c & 4) == 4) {
                            size += CodedOutputStream.computeEnumSize(3, f_2.getNumber());
                        }
                        if ((c & 8) == 8) {
                            size += CodedOutputStream.computeBytesSize(4, i());
                        }
                        if ((c & 0x10) == 16) {
                            size += CodedOutputStream.computeBytesSize(5, k());
                        }
                        // Cached once. Converting a String field to bytes inside i() or k() does
                        // not change its content, so the sum stays valid.
                        j = size;
                    }
                    return size;
                }

                @Override
                protected Object writeReplace() throws ObjectStreamException {
                    // Java serialization goes through the superclass's replacement object.
                    return super.writeReplace();
                }

                public static Builder l() {
                    // Empty builder with all five fields at their defaults.
                    return new Builder();
                }

                public Builder m() {
                    // Builder seeded from this message, used by toBuilder.
                    return new Builder().a(this);
                }

                /**
                 * Mutable staging area for b_2. The string fields keep whatever object the last
                 * setter or merge stored, a String or a ByteString, and d() passes that object to
                 * the message unchanged.
                 */
                public static final class Builder extends GeneratedMessageLite.Builder implements c {
                    /**
                     * Bits 1, 2, 4, 8 and 16 mark fields 1 to 5 as set.
                     */
                    private int a_3;
                    private long b_4;
                    private long c;
                    /**
                     * Field 3 starts at EVENT_INIT; only bit 4, not the value, tells whether it
                     * was set.
                     */
                    private EventType d = EventType.EVENT_INIT;
                    private Object e = "";
                    private Object f_2 = "";

                    private Builder() {}

                    @Override
                    public MessageLite build() {
                        // Fails unless fields 1, 2 and 3 are all set.
                        return c();
                    }

                    @Override
                    public MessageLite buildPartial() {
                        return d();
                    }

                    @Override
                    public GeneratedMessageLite getDefaultInstanceForType() {
                        return b_2.a();
                    }

                    @Override
                    public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                        // Casts to b_2, so another message type fails with ClassCastException.
                        return a((b_2) message);
                    }

                    /**
                     * Resets each field to its default and drops all five bits.
                     */
                    @Override
                    public Builder clear() {
                        super.clear();
                        b_4 = 0L;
                        a_3 &= ~1;
                        c = 0L;
                        a_3 &= ~2;
                        d = EventType.EVENT_INIT;
                        a_3 &= ~4;
                        e = "";
                        a_3 &= ~8;
                        f_2 = "";
                        a_3 &= ~0x10;
                        return this;
                    }

                    @Override
                    public Builder clone() {
                        // Copies through buildPartial and merge, which carries the string fields
                        // over as the same objects.
                        return new Builder().a(d());
                    }

                    /**
                     * Builds, then checks the message's required fields.
                     */
                    public b_2 c() {
                        b_2 result = d();
                        if (!result.isInitialized()) {
                            throw newUninitializedMessageException(result);
                        }
                        return result;
                    }

                    /**
                     * Copies all five values and maps the bits one to one; there are no lists to
                     * hand over.
                     */
                    public b_2 d() {
                        b_2 result = new b_2(this);
                        int fromBits = a_3;
                        int toBits = 0;
                        if ((fromBits & 1) == 1) {
                            toBits |= 1;
                        }
                        result.d = b_4;
                        if ((fromBits & 2) == 2) {
                            toBits |= 2;
                        }
                        result.e = c;
                        if ((fromBits & 4) == 4) {
                            toBits |= 4;
                        }
                        result.f_2 = d;
                        if ((fromBits & 8) == 8) {
                            toBits |= 8;
                        }
                        result.g = e;
                        if ((fromBits & 0x10) == 16) {
                            toBits |= 0x10;
                        }
                        result.h = f_2;
                        result.c = toBits;
                        return result;
                    }

                    /**
                     * Fields 1 to 3 go through the setters. Fields 4 and 5 are copied as the raw
                     * stored objects together with their bits, so a merge does no String-to-bytes
                     * conversion.
                     */
                    public Builder a(b_2 message) {
                        if (message != b_2.a()) {
                            if (message.b()) {
                                a(message.c());
                            }
                            if (message.d()) {
                                b(message.e());
                            }
                            if (message.f()) {
                                a(message.g());
                            }
                            if (message.h()) {
                                a_3 |= 8;
                                e = message.g;
                            }
                            if (message.j()) {
                                a_3 |= 0x10;
                                f_2 = message.h;
                            }
                        }
                        return this;
                    }

                    /**
                     * True only when fields 1, 2 and 3 are all set, matching the message rule;
                     * there are no nested messages to check.
                     */
                    @Override
                    public final boolean isInitialized() {
                        return e() && f() && g();
                    }

                    /**
                     * Merges a parsed b_2. On an error, the partial message from the exception is
                     * merged before rethrowing.
                     */
                    @Override
                    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws IOException {
                        b_2 parsed = null;
                        try {
                            parsed = b_2.PARSER.parsePartialFrom(input, extensionRegistry);
                        } catch (InvalidProtocolBufferException ex) {
                            parsed = (b_2) ex.getUnfinishedMessage();
                            throw ex;
                        } finally {
                            if (parsed != null) {
                                a(parsed);
                            }
                        }
                        return this;
                    }

                    public boolean e() {
                        return (a_3 & 1) == 1;
                    }

                    /**
                     * Sets field 1 and bit 1; any long is accepted.
                     */
                    public Builder a(long value) {
                        a_3 |= 1;
                        b_4 = value;
                        return this;
                    }

                    public boolean f() {
                        return (a_3 & 2) == 2;
                    }

                    /**
                     * Sets field 2 and bit 2; any long is accepted.
                     */
                    public Builder b(long value) {
                        a_3 |= 2;
                        c = value;
                        return this;
                    }

                    public boolean g() {
                        return (a_3 & 4) == 4;
                    }

                    /**
                     * Sets field 3 and bit 4; null is refused before any change.
                     */
                    public Builder a(EventType value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        a_3 |= 4;
                        d = value;
                        return this;
                    }

                    /**
                     * Stores field 4 as a String and sets bit 8. The message converts it to UTF-8
                     * bytes when first read or sized.
                     */
                    public Builder a(String value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        a_3 |= 8;
                        e = value;
                        return this;
                    }

                    /**
                     * Stores field 5 as a String and sets bit 16; null is refused.
                     */
                    public Builder b(String value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        a_3 |= 0x10;
                        f_2 = value;
                        return this;
                    }
                }

                /**
                 * Values of b_2's field 3 with wire numbers 1 to 7. There is no value for 0, so a
                 * 0 on the wire is dropped by the parser.
                 */
                public enum EventType implements Internal.EnumLite {
                    EVENT_INIT(1),
                    EVENT_START(2),
                    EVENT_CRASH(3),
                    EVENT_CLIENT(4),
                    EVENT_REFERRER(5),
                    EVENT_ERROR(6),
                    EVENT_ALIVE(7);

                    /**
                     * Wire number given to the constructor and returned by getNumber.
                     */
                    private final int h;

                    static {
                        // value map instance, created but not kept
                        new Internal.EnumLiteMap<EventType>() {
                            @Override
                            public EventType findValueByNumber(int number) {
                                return EventType.a(number);
                            }
                        };
                    }

                    @Override
                    public final int getNumber() {
                        // Used when writing and sizing field 3; EVENT_ALIVE returns 7.
                        return h;
                    }

                    /**
                     * Maps a wire number to its constant. It returns null for numbers outside 1 to
                     * 7, and the parser then leaves field 3 unset.
                     */
                    public static EventType a(int number) {
                        switch (number) {
                            case 1:
                                return EVENT_INIT;
                            case 2:
                                return EVENT_START;
                            case 3:
                                return EVENT_CRASH;
                            case 4:
                                return EVENT_CLIENT;
                            case 5:
                                return EVENT_REFERRER;
                            case 6:
                                return EVENT_ERROR;
                            case 7:
                                return EVENT_ALIVE;
                            default:
                                return null;
                        }
                    }

                    /**
                     * Stores the number that is written on the wire.
                     */
                    EventType(int number) {
                        h = number;
                    }
                }
            }

            /**
             * Marker type for b_2 and its Builder; it adds nothing to MessageLiteOrBuilder.
             */
            public interface c extends MessageLiteOrBuilder {}

            /**
             * Field 2 of b. Field 1 is an f.c, field 2 a string, field 3 a nested b_2 of two
             * doubles and field 4 a d_2. Fields 1 and 2 are required and field 1 must be
             * initialized; fields 3 and 4 are checked only when set.
             */
            public static final class d extends GeneratedMessageLite implements b.e {
                private static final long serialVersionUID = 0L;
                /**
                 * Each parse builds a fresh d; errors carry the partly filled one.
                 */
                public static Parser<d> PARSER = new AbstractParser<d>() {
                    @Override
                    public d parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new d(input, extensionRegistry);
                    }
                };
                /**
                 * Default instance for d, used by b's defaults and by identity checks in merges.
                 */
                private static final d defaultInstance = new d();
                // cached isInitialized(): -1 unknown, 0 false, 1 true
                private byte h = -1;
                // cached serialized size, -1 until computed
                private int i = -1;
                // field 1
                private f.c d_4;
                // presence bits of fields 1 to 4
                private int c_2;
                // field 2, String or ByteString
                private Object e;
                // field 3
                private b_2 f_2;
                // field 4
                private d_2 g;

                static {
                    // Gives every field its default, with nested fields holding their types'
                    // default instances.
                    defaultInstance.l();
                }

                @Override
                public MessageLite getDefaultInstanceForType() {
                    return defaultInstance;
                }

                @Override
                public MessageLite.Builder newBuilderForType() {
                    return new Builder();
                }

                @Override
                public MessageLite.Builder toBuilder() {
                    // Builder seeded from this message through k().
                    return k();
                }

                private d(GeneratedMessageLite.Builder builder) {
                    // Used only by Builder.d(), which fills in the fields and bits afterwards.
                    super(builder);
                }

                private d() {}

                public static d a() {
                    // Same instance every call; b.Builder.b(d) compares against it by identity.
                    return defaultInstance;
                }

                /**
                 * Tags 10, 26 and 34 are fields 1, 3 and 4 as nested messages, and 18 is field 2
                 * as bytes. A repeated nested field is merged as in a's parser, while a second
                 * field 2 replaces the first.
                 */
                private d(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    l();
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10: {
                                    // If field 1 was seen before, the new f.c is merged into the
                                    // earlier one through its builder.
                                    f.c.Builder builder = null;
                                    if ((c_2 & 1) == 1) {
                                        builder = d_4.g();
                                    }
                                    d_4 = input.readMessage(f.c.PARSER, extensionRegistry);
                                    if (builder != null) {
                                        builder.a(d_4);
                                        d_4 = builder.d();
                                    }
                                    c_2 |= 1;
                                    break;
                                }
                                case 18:
                                    // The bit is set before the read, so a failed read leaves
                                    // field 2 reported as set with its empty default.
                                    c_2 |= 2;
                                    e = input.readBytes();
                                    break;
                                case 26: {
                                    // Within d, b_2 resolves to d's own two-double message, not to
                                    // b's event message.
                                    b_2.Builder builder = null;
                                    if ((c_2 & 4) == 4) {
                                        builder = f_2.g();
                                    }
                                    f_2 = input.readMessage(b_2.PARSER, extensionRegistry);
                                    if (builder != null) {
                                        builder.a(f_2);
                                        f_2 = builder.d();
                                    }
                                    c_2 |= 4;
                                    break;
                                }
                                case 34: {
                                    // Field 4 repeats merge into the earlier d_2 through d_2's
                                    // builder.
                                    d_2.Builder builder = null;
                                    if ((c_2 & 8) == 8) {
                                        builder = g.g();
                                    }
                                    g = input.readMessage(d_2.PARSER, extensionRegistry);
                                    if (builder != null) {
                                        builder.a(g);
                                        g = builder.d();
                                    }
                                    c_2 |= 8;
                                    break;
                                }
                                default:
                                    // Unknown tags are skipped by the superclass; a false return
                                    // ends this message.
                                    if (!parseUnknownField(input, extensionRegistry, tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw ex.setUnfinishedMessage(this);
                    } catch (IOException ex) {
                        throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
                    } finally {
                        makeExtensionsImmutable();
                    }
                }

                @Override
                public Parser<d> getParserForType() {
                    return PARSER;
                }

                public boolean b() {
                    // Bit 1 only; c() returns the f.c default instance when unset.
                    return (c_2 & 1) == 1;
                }

                public f.c c() {
                    return d_4;
                }

                public boolean d() {
                    // Bit 2 only; e() returns empty bytes when unset.
                    return (c_2 & 2) == 2;
                }

                /**
                 * Returns field 2 as bytes, converting and caching a stored String the same way as
                 * b_2.i().
                 */
                public ByteString e() {
                    Object ref = e;
                    ByteString bytes;
                    if (ref instanceof String) {
                        bytes = ByteString.copyFromUtf8((String) ref);
                        e = bytes;
                    } else {
                        bytes = (ByteString) ref;
                    }
                    return bytes;
                }

                public boolean f() {
                    // Bit 4 only; g() returns d's b_2 default instance when unset.
                    return (c_2 & 4) == 4;
                }

                public b_2 g() {
                    return f_2;
                }

                public boolean h() {
                    // Bit 8 only; i() returns d_2's default instance when unset.
                    return (c_2 & 8) == 8;
                }

                public d_2 i() {
                    return g;
                }

                /**
                 * Defaults only; c_2 stays 0 for both callers.
                 */
                private void l() {
                    d_4 = f.c.a();
                    e = "";
                    f_2 = b_2.a();
                    g = d_2.a();
                }

                /**
                 * Example: a field 1 holding an f.c that lacks its second field fails at the c()
                 * check even when field 2 is set. Fields 3 and 4 fail the message only when they
                 * are set and incomplete.
                 */
                @Override
                public final boolean isInitialized() {
                    byte memoized = h;
                    if (memoized != -1) {
                        return memoized == 1;
                    }
                    if (!b()) {
                        h = 0;
                        return false;
                    }
                    if (!d()) {
                        h = 0;
                        return false;
                    }
                    if (!c().isInitialized()) {
                        h = 0;
                        return false;
                    }
                    if (f() && !g().isInitialized()) {
                        h = 0;
                        return false;
                    }
                    if (h() && !i().isInitialized()) {
                        h = 0;
                        return false;
                    }
                    h = 1;
                    return true;
                }

                /**
                 * Writes set fields in number order: nested messages length-prefixed and field 2
                 * as bytes from e().
                 */
                @Override
                public void writeTo(CodedOutputStream output) throws IOException {
                    getSerializedSize();
                    if ((c_2 & 1) == 1) {
                        output.writeMessage(1, d_4);
                    }
                    if ((c_2 & 2) == 2) {
                        output.writeBytes(2, e());
                    }
                    if ((c_2 & 4) == 4) {
                        output.writeMessage(3, f_2);
                    }
                    if ((c_2 & 8) == 8) {
                        output.writeMessage(4, g);
                    }
                }

                /**
                 * Sums the tag, length and body of each set field and caches the total in i.
                 */
                @Override
                public int getSerializedSize() {
                    int size = i;
                    if (size == -1) {
                        size = 0;
                        if ((c_2 & 1) == 1) {
                            size += CodedOutputStream.computeMessageSize(1, d_4);
                        }
                        if ((c_2 & 2) == 2) {
                            size += CodedOutputStream.computeBytesSize(2, e());
                        }
                        if ((c_2 & 4) == 4) {
                            size += CodedOutputStream.computeMessageSize(3, f_2);
                        }
                        if ((c_2 & 8) == 8) {
                            size += CodedOutputStream.computeMessageSize(4, g);
                        }
                        i = size;
                    }
                    return size;
                }

                @Override
                protected Object writeReplace() throws ObjectStreamException {
                    // Java serialization goes through the superclass's replacement object.
                    return super.writeReplace();
                }

                public static Builder j() {
                    // Empty builder with all four fields at their defaults.
                    return new Builder();
                }

                /**
                 * Builder seeded from prototype. b.Builder.b(d) uses it to merge two d values into
                 * one.
                 */
                public static Builder a(d prototype) {
                    return new Builder().a(prototype);
                }

                public Builder k() {
                    // Builder seeded from this message, used by toBuilder and by b's parser for
                    // repeated field 2.
                    return new Builder().a(this);
                }

                /**
                 * Mutable staging area for d; nested values are shared with messages as is, since
                 * they are immutable once built.
                 */
                public static final class Builder extends GeneratedMessageLite.Builder implements b.e {
                    /**
                     * Bits 1, 2, 4 and 8 mark fields 1 to 4 as set.
                     */
                    private int a_3;
                    private f.c b_4 = f.c.a();
                    private Object c_2 = "";
                    private b_2 d_4 = b_2.a();
                    private d_2 e = d_2.a();

                    private Builder() {}

                    @Override
                    public MessageLite build() {
                        // Fails unless fields 1 and 2 are set, field 1 is initialized, and any set
                        // field 3 or 4 is initialized.
                        return c();
                    }

                    @Override
                    public MessageLite buildPartial() {
                        return d();
                    }

                    @Override
                    public GeneratedMessageLite getDefaultInstanceForType() {
                        return d.a();
                    }

                    @Override
                    public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                        // Casts to d, so another message type fails with ClassCastException.
                        return a((d) message);
                    }

                    /**
                     * Resets all four fields to their defaults and drops every bit.
                     */
                    @Override
                    public Builder clear() {
                        super.clear();
                        b_4 = f.c.a();
                        a_3 &= ~1;
                        c_2 = "";
                        a_3 &= ~2;
                        d_4 = b_2.a();
                        a_3 &= ~4;
                        e = d_2.a();
                        a_3 &= ~8;
                        return this;
                    }

                    @Override
                    public Builder clone() {
                        // Copies through buildPartial and merge.
                        return new Builder().a(d());
                    }

                    /**
                     * Builds, then checks the message's rules.
                     */
                    public d c() {
                        d result = d();
                        if (!result.isInitialized()) {
                            throw newUninitializedMessageException(result);
                        }
                        return result;
                    }

                    /**
                     * Copies all four values and maps the bits one to one.
                     */
                    public d d() {
                        d result = new d(this);
                        int fromBits = a_3;
                        int toBits = 0;
                        if ((fromBits & 1) == 1) {
                            toBits |= 1;
                        }
                        result.d_4 = b_4;
                        if ((fromBits & 2) == 2) {
                            toBits |= 2;
                        }
                        result.e = c_2;
                        if ((fromBits & 4) == 4) {
                            toBits |= 4;
                        }
                        result.f_2 = d_4;
                        if ((fromBits & 8) == 8) {
                            toBits |= 8;
                        }
                        result.g = e;
                        result.c_2 = toBits;
                        return result;
                    }

                    /**
                     * Nested fields 1, 3 and 4 are merged into any value already set. Field 2 is
                     * copied as the stored object along with its bit.
                     */
                    public Builder a(d message) {
                        if (message != d.a()) {
                            if (message.b()) {
                                b(message.c());
                            }
                            if (message.d()) {
                                a_3 |= 2;
                                c_2 = message.e;
                            }
                            if (message.f()) {
                                b(message.g());
                            }
                            if (message.h()) {
                                b(message.i());
                            }
                        }
                        return this;
                    }

                    /**
                     * Mirrors the message rule: fields 1 and 2 set, field 1 initialized, and
                     * fields 3 and 4 checked only when their bits are set.
                     */
                    @Override
                    public final boolean isInitialized() {
                        return e() && g() && f().isInitialized() && (!h() || i().isInitialized())
                                && (!j() || k().isInitialized());
                    }

                    /**
                     * Merges a parsed d. On an error, the partial message is merged before
                     * rethrowing.
                     */
                    @Override
                    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws IOException {
                        d parsed = null;
                        try {
                            parsed = d.PARSER.parsePartialFrom(input, extensionRegistry);
                        } catch (InvalidProtocolBufferException ex) {
                            parsed = (d) ex.getUnfinishedMessage();
                            throw ex;
                        } finally {
                            if (parsed != null) {
                                a(parsed);
                            }
                        }
                        return this;
                    }

                    public boolean e() {
                        return (a_3 & 1) == 1;
                    }

                    public f.c f() {
                        return b_4;
                    }

                    /**
                     * Replaces field 1 and sets bit 1; null is refused.
                     */
                    public Builder a(f.c value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        b_4 = value;
                        a_3 |= 1;
                        return this;
                    }

                    /**
                     * Merges into a field 1 already set to a non-default f.c through
                     * f.c.a(prototype); otherwise it replaces.
                     */
                    public Builder b(f.c value) {
                        if ((a_3 & 1) == 1 && b_4 != f.c.a()) {
                            b_4 = f.c.a(b_4).a(value).d();
                        } else {
                            b_4 = value;
                        }
                        a_3 |= 1;
                        return this;
                    }

                    public boolean g() {
                        return (a_3 & 2) == 2;
                    }

                    /**
                     * Stores field 2 as a String and sets bit 2. The message converts it to UTF-8
                     * bytes when first read or sized.
                     */
                    public Builder a(String value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        a_3 |= 2;
                        c_2 = value;
                        return this;
                    }

                    public boolean h() {
                        return (a_3 & 4) == 4;
                    }

                    public b_2 i() {
                        return d_4;
                    }

                    /**
                     * Replaces field 3 and sets bit 4; null is refused.
                     */
                    public Builder a(b_2 value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        d_4 = value;
                        a_3 |= 4;
                        return this;
                    }

                    /**
                     * Merges into a field 3 already set to a non-default value; otherwise it
                     * replaces. Bit 4 ends up set either way.
                     */
                    public Builder b(b_2 value) {
                        if ((a_3 & 4) == 4 && d_4 != b_2.a()) {
                            d_4 = b_2.a(d_4).a(value).d();
                        } else {
                            d_4 = value;
                        }
                        a_3 |= 4;
                        return this;
                    }

                    public boolean j() {
                        return (a_3 & 8) == 8;
                    }

                    public d_2 k() {
                        return e;
                    }

                    /**
                     * Replaces field 4 and sets bit 8; null is refused.
                     */
                    public Builder a(d_2 value) {
                        if (value == null) {
                            throw new NullPointerException();
                        }
                        e = value;
                        a_3 |= 8;
                        return this;
                    }

                    /**
                     * Merges into a field 4 already set to a non-default d_2; otherwise it
                     * replaces.
                     */
                    public Builder b(d_2 value) {
                        if ((a_3 & 8) == 8 && e != d_2.a()) {
                            e = d_2.a(e).a(value).d();
                        } else {
                            e = value;
                        }
                        a_3 |= 8;
                        return this;
                    }
                }

                /**
                 * Field 4 of d. Field 1 is a ConnectionType and field 2 a nested b_2 holding a
                 * string, four uint32 numbers, one sint32 and another string. Only field 1 is
                 * required, and that nested b_2 has no required fields.
                 */
                public static final class d_2 extends GeneratedMessageLite implements e {
                    private static final long serialVersionUID = 0L;
                    /**
                     * Each parse builds a fresh d_2; errors carry the partly filled one.
                     */
                    public static Parser<d_2> PARSER = new AbstractParser<d_2>() {
                        @Override
                        public d_2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new d_2(input, extensionRegistry);
                        }
                    };
                    /**
                     * Default instance for d_2, filled by the static block.
                     */
                    private static final d_2 defaultInstance = new d_2();
                    // cached isInitialized(): -1 unknown, 0 false, 1 true
                    private byte f_2 = -1;
                    // cached serialized size, -1 until computed
                    private int g = -1;
                    // presence bits of fields 1 and 2
                    private int c;
                    /**
                     * Field 1. CONN_CELL, number 0, is the value read back when unset.
                     */
                    private ConnectionType d_4;
                    /**
                     * Field 2, of the b_2 type declared inside d_2.
                     */
                    private b_2 e;

                    static {
                        // Sets field 1 to CONN_CELL and field 2 to the nested default instance.
                        defaultInstance.h();
                    }

                    @Override
                    public MessageLite getDefaultInstanceForType() {
                        return defaultInstance;
                    }

                    @Override
                    public MessageLite.Builder newBuilderForType() {
                        return new Builder();
                    }

                    @Override
                    public MessageLite.Builder toBuilder() {
                        // Builder seeded from this message through g().
                        return g();
                    }

                    private d_2(GeneratedMessageLite.Builder builder) {
                        super(builder);
                    }

                    private d_2() {}

                    public static d_2 a() {
                        // Same instance every call, compared by identity in merges.
                        return defaultInstance;
                    }

                    /**
                     * Tag 8 is field 1 as a varint enum and 18 is field 2 as a nested message.
                     */
                    private d_2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        h();
                        try {
                            boolean done = false;
                            while (!done) {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 8: {
                                        // Numbers other than 0 and 1 give null and leave field 1
                                        // unset, which makes the message fail isInitialized.
                                        ConnectionType type = ConnectionType.a(input.readEnum());
                                        if (type != null) {
                                            c |= 1;
                                            d_4 = type;
                                        }
                                        break;
                                    }
                                    case 18: {
                                        b_2.Builder builder = null;
                                        if ((c & 2) == 2) {
                                            // A repeated field 2 is merged into the earlier value
                                            // through q().
                                            builder = e.q();
                                        }
                                        e = input.readMessage(b_2.PARSER, extensionRegistry);
                                        if (builder != null) {
                                            builder.a(e);
                                            e = builder.d();
                                        }
                                        c |= 2;
                                        break;
                                    }
                                    default:
                                        // Unknown tags are skipped by the superclass; a false
                                        // return ends this message.
                                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                                            done = true;
                                        }
                                        break;
                                }
                            }
                        } catch (InvalidProtocolBufferException ex) {
                            throw ex.setUnfinishedMessage(this);
                        } catch (IOException ex) {
                            throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
                        } finally {
                            makeExtensionsImmutable();
                        }
                    }

                    @Override
                    public Parser<d_2> getParserForType() {
                        return PARSER;
                    }

                    public boolean b() {
                        // Bit 1 only; c() returns CONN_CELL when unset, the same value a set field
                        // could hold.
                        return (c & 1) == 1;
                    }

                    public ConnectionType c() {
                        return d_4;
                    }

                    public boolean d() {
                        return (c & 2) == 2;
                    }

                    public b_2 e() {
                        return e;
                    }

                    /**
                     * Defaults only; c stays 0 for both callers.
                     */
                    private void h() {
                        d_4 = ConnectionType.CONN_CELL;
                        e = b_2.a();
                    }

                    /**
                     * Checks only field 1. Field 2's type has no required fields, so it cannot
                     * fail.
                     */
                    @Override
                    public final boolean isInitialized() {
                        byte memoized = f_2;
                        if (memoized != -1) {
                            return memoized == 1;
                        }
                        if (!b()) {
                            f_2 = 0;
                            return false;
                        }
                        f_2 = 1;
                        return true;
                    }

                    /**
                     * CONN_WIFI is written as 1 and CONN_CELL as 0. A set field 1 is written even
                     * when it holds CONN_CELL, because writing follows the bit, not the value.
                     */
                    @Override
                    public void writeTo(CodedOutputStream output) throws IOException {
                        getSerializedSize();
                        if ((c & 1) == 1) {
                            output.writeEnum(1, d_4.getNumber());
                        }
                        if ((c & 2) == 2) {
                            output.writeMessage(2, e);
                        }
                    }

                    /**
                     * Example: field 1 set to CONN_WIFI costs 1 tag byte plus 1 value byte. A set
                     * field 2 adds its tag, length and body.
                     */
                    @Override
                    public int getSerializedSize() {
                        int size = g;
                        if (size == -1) {
                            size = 0;
                            if ((c & 1) == 1) {
                                size += CodedOutputStream.computeEnumSize(1, d_4.getNumber());
                            }
                            if ((c & 2) == 2) {
                                size += CodedOutputStream.computeMessageSize(2, e);
                            }
                            g = size;
                        }
                        return size;
                    }

                    @Override
                    protected Object writeReplace() throws ObjectStreamException {
                        // Java serialization goes through the superclass's replacement object.
                        return super.writeReplace();
                    }

                    public static Builder f() {
                        return new Builder();
                    }

                    public static Builder a(d_2 prototype) {
                        // Builder seeded from prototype. d.Builder.b(d_2) uses it to merge two d_2
                        // values.
                        return new Builder().a(prototype);
                    }

                    public Builder g() {
                        // Builder seeded from this message, used by toBuilder and by d's parser
                        // for repeated field 4.
                        return new Builder().a(this);
                    }

                    /**
                     * Mutable staging area for d_2; a_3 bit 1 marks field 1 and bit 2 marks field
                     * 2.
                     */
                    public static final class Builder extends GeneratedMessageLite.Builder implements e {
                        private int a_3;
                        private ConnectionType b_4 = ConnectionType.CONN_CELL;
                        private b_2 c = b_2.a();

                        private Builder() {}

                        @Override
                        public MessageLite build() {
                            // Fails only when field 1 is unset.
                            return c();
                        }

                        @Override
                        public MessageLite buildPartial() {
                            return d();
                        }

                        @Override
                        public GeneratedMessageLite getDefaultInstanceForType() {
                            return d_2.a();
                        }

                        @Override
                        public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                            // Casts to d_2, so another message type fails with ClassCastException.
                            return a((d_2) message);
                        }

                        /**
                         * Resets both fields and both bits.
                         */
                        @Override
                        public Builder clear() {
                            super.clear();
                            b_4 = ConnectionType.CONN_CELL;
                            a_3 &= ~1;
                            c = b_2.a();
                            a_3 &= ~2;
                            return this;
                        }

                        @Override
                        public Builder clone() {
                            return new Builder().a(d());
                        }

                        public d_2 c() {
                            d_2 result = d();
                            if (!result.isInitialized()) {
                                throw newUninitializedMessageException(result);
                            }
                            return result;
                        }

                        /**
                         * Copies both values and maps the two bits one to one.
                         */
                        public d_2 d() {
                            d_2 result = new d_2(this);
                            int fromBits = a_3;
                            int toBits = 0;
                            if ((fromBits & 1) == 1) {
                                toBits |= 1;
                            }
                            result.d_4 = b_4;
                            if ((fromBits & 2) == 2) {
                                toBits |= 2;
                            }
                            result.e = c;
                            result.c = toBits;
                            return result;
                        }

                        /**
                         * Field 1 is overwritten and field 2 is merged through b() into any
                         * non-default value already set.
                         */
                        public Builder a(d_2 message) {
                            if (message != d_2.a()) {
                                if (message.b()) {
                                    a(message.c());
                                }
                                if (message.d()) {
                                    b(message.e());
                                }
                            }
                            return this;
                        }

                        @Override
                        public final boolean isInitialized() {
                            // Only bit 1 matters, as in the message.
                            return e();
                        }

                        /**
                         * Merges a parsed d_2. On an error, the partial message is merged before
                         * rethrowing.
                         */
                        @Override
                        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                throws IOException {
                            d_2 parsed = null;
                            try {
                                parsed = d_2.PARSER.parsePartialFrom(input, extensionRegistry);
                            } catch (InvalidProtocolBufferException ex) {
                                parsed = (d_2) ex.getUnfinishedMessage();
                                throw ex;
                            } finally {
                                if (parsed != null) {
                                    a(parsed);
                                }
                            }
                            return this;
                        }

                        public boolean e() {
                            return (a_3 & 1) == 1;
                        }

                        /**
                         * Sets field 1 and bit 1; null is refused before any change.
                         */
                        public Builder a(ConnectionType value) {
                            if (value == null) {
                                throw new NullPointerException();
                            }
                            a_3 |= 1;
                            b_4 = value;
                            return this;
                        }

                        /**
                         * Replaces field 2 and sets bit 2; null is refused.
                         */
                        public Builder a(b_2 value) {
                            if (value == null) {
                                throw new NullPointerException();
                            }
                            c = value;
                            a_3 |= 2;
                            return this;
                        }

                        /**
                         * Merges into a field 2 already set to a non-default value through
                         * b_2.a(prototype); otherwise it replaces.
                         */
                        public Builder b(b_2 value) {
                            if ((a_3 & 2) == 2 && c != b_2.a()) {
                                c = b_2.a(c).a(value).d();
                            } else {
                                c = value;
                            }
                            a_3 |= 2;
                            return this;
                        }
                    }

                    /**
                     * Field 2 of d_2. Fields 1 and 7 are strings kept as String or ByteString,
                     * fields 2 to 5 are uint32 numbers and field 6 is a sint32. All seven fields
                     * are optional.
                     */
                    public static final class b_2 extends GeneratedMessageLite implements c {
                        private static final long serialVersionUID = 0L;
                        /**
                         * Each parse builds a fresh b_2; errors carry the partly filled one.
                         */
                        public static Parser<b_2> PARSER = new AbstractParser<b_2>() {
                            @Override
                            public b_2 parsePartialFrom(CodedInputStream input,
                                    ExtensionRegistryLite extensionRegistry)
                                    throws InvalidProtocolBufferException {
                                return new b_2(input, extensionRegistry);
                            }
                        };
                        /**
                         * Default instance, filled by the static block.
                         */
                        private static final b_2 defaultInstance = new b_2();
                        // cached isInitialized(): -1 unknown, 0 false, 1 true
                        private byte k = -1;
                        // cached serialized size, -1 until computed
                        private int l = -1;
                        // presence bits of fields 1 to 7
                        private int c;
                        // String or ByteString
                        private Object d_4;
                        /**
                         * Field 2, a uint32 held in an int.
                         */
                        private int e;
                        /**
                         * Field 3, a uint32 held in an int.
                         */
                        private int f_2;
                        /**
                         * Field 4, a uint32 held in an int.
                         */
                        private int g;
                        /**
                         * Field 5, a uint32 held in an int.
                         */
                        private int h;
                        /**
                         * Field 6, a zigzag-encoded sint32.
                         */
                        private int i;
                        // String or ByteString
                        private Object j;

                        static {
                            // Sets every number to 0 and both strings to empty String values.
                            defaultInstance.r();
                        }

                        @Override
                        public MessageLite getDefaultInstanceForType() {
                            return defaultInstance;
                        }

                        @Override
                        public MessageLite.Builder newBuilderForType() {
                            return new Builder();
                        }

                        @Override
                        public MessageLite.Builder toBuilder() {
                            // Builder seeded from this message through q().
                            return q();
                        }

                        private b_2(GeneratedMessageLite.Builder builder) {
                            super(builder);
                        }

                        private b_2() {}

                        public static b_2 a() {
                            // Same instance every call, compared by identity in merges.
                            return defaultInstance;
                        }

                        /**
                         * Tags: 10 is field 1 as bytes; 16, 24, 32 and 40 are fields 2 to 5 as
                         * varints; 48 is field 6 as a zigzag varint; and 58 is field 7 as bytes.
                         */
                        private b_2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            r();
                            try {
                                boolean done = false;
                                while (!done) {
                                    int tag = input.readTag();
                                    switch (tag) {
                                        case 0:
                                            done = true;
                                            break;
                                        case 10:
                                            c |= 1;
                                            d_4 = input.readBytes();
                                            break;
                                        case 16:
                                            c |= 2;
                                            // readUInt32 keeps all 32 bits in an int, so values of
                                            // 2^31 and above read back negative. writeUInt32 sends
                                            // them out again as the same unsigned value.
                                            e = input.readUInt32();
                                            break;
                                        case 24:
                                            c |= 4;
                                            f_2 = input.readUInt32();
                                            break;
                                        case 32:
                                            c |= 8;
                                            g = input.readUInt32();
                                            break;
                                        case 40:
                                            c |= 0x10;
                                            h = input.readUInt32();
                                            break;
                                        case 48:
                                            c |= 0x20;
                                            // Zigzag decoding maps wire values 0, 1, 2 and 3 to 0,
                                            // -1, 1 and -2, so small negative numbers stay short.
                                            i = input.readSInt32();
                                            break;
                                        case 58:
                                            c |= 0x40;
                                            j = input.readBytes();
                                            break;
                                        default:
                                            // Unknown tags are skipped by the superclass; a false
                                            // return ends this message.
                                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                                done = true;
                                            }
                                            break;
                                    }
                                }
                            } catch (InvalidProtocolBufferException ex) {
                                throw ex.setUnfinishedMessage(this);
                            } catch (IOException ex) {
                                throw new InvalidProtocolBufferException(ex.getMessage())
                                        .setUnfinishedMessage(this);
                            } finally {
                                makeExtensionsImmutable();
                            }
                        }

                        @Override
                        public Parser<b_2> getParserForType() {
                            return PARSER;
                        }

                        public boolean b() {
                            return (c & 1) == 1;
                        }

                        /**
                         * Field 1 as bytes; a stored String is encoded as UTF-8 once and cached
                         * back into d_4.
                         */
                        public ByteString c() {
                            Object ref = d_4;
                            ByteString bytes;
                            if (ref instanceof String) {
                                bytes = ByteString.copyFromUtf8((String) ref);
                                d_4 = bytes;
                            } else {
                                bytes = (ByteString) ref;
                            }
                            return bytes;
                        }

                        public boolean d() {
                            return (c & 2) == 2;
                        }

                        public int e() {
                            return e;
                        }

                        public boolean f() {
                            return (c & 4) == 4;
                        }

                        public int g() {
                            return f_2;
                        }

                        public boolean h() {
                            return (c & 8) == 8;
                        }

                        public int i() {
                            return g;
                        }

                        public boolean j() {
                            return (c & 0x10) == 16;
                        }

                        public int k() {
                            return h;
                        }

                        public boolean l() {
                            // Bit 0x20, which is 32, marks field 6.
                            return (c & 0x20) == 32;
                        }

                        public int m() {
                            return i;
                        }

                        public boolean n() {
                            // Bit 0x40, which is 64, marks field 7.
                            return (c & 0x40) == 64;
                        }

                        /**
                         * Field 7 as bytes, with the same String conversion and caching as c().
                         */
                        public ByteString o() {
                            Object ref = j;
                            ByteString bytes;
                            if (ref instanceof String) {
                                bytes = ByteString.copyFromUtf8((String) ref);
                                j = bytes;
                            } else {
                                bytes = (ByteString) ref;
                            }
                            return bytes;
                        }

                        /**
                         * Defaults only; c stays 0 for both callers.
                         */
                        private void r() {
                            d_4 = "";
                            e = 0;
                            f_2 = 0;
                            g = 0;
                            h = 0;
                            i = 0;
                            j = "";
                        }

                        /**
                         * There are no required fields, so the first call stores 1 and every call
                         * returns true.
                         */
                        @Override
                        public final boolean isInitialized() {
                            byte memoized = k;
                            if (memoized != -1) {
                                return memoized == 1;
                            }
                            k = 1;
                            return true;
                        }

                        /**
                         * Writes set fields in number order. Field 6 uses zigzag encoding and the
                         * strings go through c() and o().
                         */
                        @Override
                        public void writeTo(CodedOutputStream output) throws IOException {
                            getSerializedSize();
                            if ((c & 1) == 1) {
                                output.writeBytes(1, c());
                            }
                            if ((c & 2) == 2) {
                                output.writeUInt32(2, e);
                            }
                            if ((c & 4) == 4) {
                                output.writeUInt32(3, f_2);
                            }
                            if ((c & 8) == 8) {
                                output.writeUInt32(4, g);
                            }
                            if ((c & 0x10) == 16) {
                                output.writeUInt32(5, h);
                            }
                            if ((c & 0x20) == 32) {
                                output.writeSInt32(6, i);
                            }
                            if ((c & 0x40) == 64) {
                                output.writeBytes(7, o());
                            }
                        }

                        /**
                         * Example: field 6 set to -1 zigzags to 1, so it costs 1 tag byte plus 1
                         * data byte. Field 2 set to -1 is read as uint32 0xFFFFFFFF and needs 1
                         * tag byte plus 5 data bytes.
                         */
                        @Override
                        public int getSerializedSize() {
                            int size = l;
                            if (size == -1) {
                                size = 0;
                                if ((c & 1) == 1) {
                                    size += CodedOutputStream.computeBytesSize(1, c());
                                }
                                if ((c & 2) == 2) {
                                    size += CodedOutputStream.computeUInt32Size(2, e);
                                }
                                if ((c & 4) == 4) {
                                    size += CodedOutputStream.computeUInt32Size(3, f_2);
                                }
                                if ((c & 8) == 8) {
                                    size += CodedOutputStream.computeUInt32Size(4, g);
                                }
                                if ((c & 0x10) == 16) {
                                    size += CodedOutputStream.computeUInt32Size(5, h);
                                }
                                if ((c & 0x20) == 32) {
                                    size += CodedOutputStream.computeSInt32Size(6, i);
                                }
                                if ((c & 0x40) == 64) {
                                    size += CodedOutputStream.computeBytesSize(7, o());
                                }
                                l = size;
                            }
                            return size;
                        }

                        @Override
                        protected Object writeReplace() throws ObjectStreamException {
                            // Java serialization goes through the superclass's replacement object.
                            return super.writeReplace();
                        }

                        public static Builder p() {
                            return new Builder();
                        }

                        public static Builder a(b_2 prototype) {
                            // Builder seeded from prototype. d_2.Builder.b(b_2) uses it to merge
                            // two values.
                            return new Builder().a(prototype);
                        }

                        public Builder q() {
                            // Builder seeded from this message, used by toBuilder and by d_2's
                            // parser for repeated field 2.
                            return new Builder().a(this);
                        }

                        /**
                         * Mutable staging area for this b_2. Its field names differ from the
                         * message's: b_4 is field 1, c to f_2 are fields 2 to 5, g is field 6 and
                         * h is field 7.
                         */
                        public static final class Builder extends GeneratedMessageLite.Builder implements c {
                            /**
                             * Bits 0x01 to 0x40 mark fields 1 to 7 as set.
                             */
                            private int a_3;
                            private int c;
                            private int d_4;
                            private int e;
                            private int f_2;
                            private int g;
                            private Object b_4 = "";
                            private Object h = "";

                            private Builder() {}

                            @Override
                            public MessageLite build() {
                                // Never fails, since the message has no required fields.
                                return c();
                            }

                            @Override
                            public MessageLite buildPartial() {
                                return d();
                            }

                            @Override
                            public GeneratedMessageLite getDefaultInstanceForType() {
                                return b_2.a();
                            }

                            @Override
                            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                                // Casts to b_2, so another message type fails with
                                // ClassCastException.
                                return a((b_2) message);
                            }

                            /**
                             * Resets all seven fields and every bit.
                             */
                            @Override
                            public Builder clear() {
                                super.clear();
                                b_4 = "";
                                a_3 &= ~1;
                                c = 0;
                                a_3 &= ~2;
                                d_4 = 0;
                                a_3 &= ~4;
                                e = 0;
                                a_3 &= ~8;
                                f_2 = 0;
                                a_3 &= ~0x10;
                                g = 0;
                                a_3 &= ~0x20;
                                h = "";
                                a_3 &= ~0x40;
                                return this;
                            }

                            @Override
                            public Builder clone() {
                                return new Builder().a(d());
                            }

                            public b_2 c() {
                                b_2 result = d();
                                if (!result.isInitialized()) {
                                    throw newUninitializedMessageException(result);
                                }
                                return result;
                            }

                            /**
                             * Copies all seven values and maps each bit one to one.
                             */
                            public b_2 d() {
                                b_2 result = new b_2(this);
                                int fromBits = a_3;
                                int toBits = 0;
                                if ((fromBits & 1) == 1) {
                                    toBits |= 1;
                                }
                                result.d_4 = b_4;
                                if ((fromBits & 2) == 2) {
                                    toBits |= 2;
                                }
                                result.e = c;
                                if ((fromBits & 4) == 4) {
                                    toBits |= 4;
                                }
                                result.f_2 = d_4;
                                if ((fromBits & 8) == 8) {
                                    toBits |= 8;
                                }
                                result.g = e;
                                if ((fromBits & 0x10) == 16) {
                                    toBits |= 0x10;
                                }
                                result.h = f_2;
                                if ((fromBits & 0x20) == 32) {
                                    toBits |= 0x20;
                                }
                                result.i = g;
                                if ((fromBits & 0x40) == 64) {
                                    toBits |= 0x40;
                                }
                                result.j = h;
                                result.c = toBits;
                                return result;
                            }

                            /**
                             * Fields 1 and 7 are copied as the stored objects with their bits.
                             * Fields 2 to 6 go through their setters, which overwrite any earlier
                             * value.
                             */
                            public Builder a(b_2 message) {
                                if (message != b_2.a()) {
                                    if (message.b()) {
                                        a_3 |= 1;
                                        b_4 = message.d_4;
                                    }
                                    if (message.d()) {
                                        a(message.e());
                                    }
                                    if (message.f()) {
                                        b(message.g());
                                    }
                                    if (message.h()) {
                                        c(message.i());
                                    }
                                    if (message.j()) {
                                        d(message.k());
                                    }
                                    if (message.l()) {
                                        e(message.m());
                                    }
                                    if (message.n()) {
                                        a_3 |= 0x40;
                                        h = message.j;
                                    }
                                }
                                return this;
                            }

                            @Override
                            public final boolean isInitialized() {
                                // Matches the message, which has no required fields.
                                return true;
                            }

                            /**
                             * Merges a parsed b_2. On an error, the partial message is merged
                             * before rethrowing.
                             */
                            @Override
                            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                    throws IOException {
                                b_2 parsed = null;
                                try {
                                    parsed = b_2.PARSER.parsePartialFrom(input, extensionRegistry);
                                } catch (InvalidProtocolBufferException ex) {
                                    parsed = (b_2) ex.getUnfinishedMessage();
                                    throw ex;
                                } finally {
                                    if (parsed != null) {
                                        a(parsed);
                                    }
                                }
                                return this;
                            }

                            /**
                             * Stores field 1 as a String and sets bit 1; null is refused.
                             */
                            public Builder a(String value) {
                                if (value == null) {
                                    throw new NullPointerException();
                                }
                                a_3 |= 1;
                                b_4 = value;
                                return this;
                            }

                            /**
                             * Sets field 2 and bit 2. Negative ints are sent as large unsigned
                             * values.
                             */
                            public Builder a(int value) {
                                a_3 |= 2;
                                c = value;
                                return this;
                            }

                            /**
                             * Sets field 3 and bit 4.
                             */
                            public Builder b(int value) {
                                a_3 |= 4;
                                d_4 = value;
                                return this;
                            }

                            /**
                             * Sets field 4 and bit 8.
                             */
                            public Builder c(int value) {
                                a_3 |= 8;
                                e = value;
                                return this;
                            }

                            /**
                             * Sets field 5 and bit 0x10.
                             */
                            public Builder d(int value) {
                                a_3 |= 0x10;
                                f_2 = value;
                                return this;
                            }

                            /**
                             * Sets field 6 and bit 0x20. It is written with zigzag, so negative
                             * values stay short.
                             */
                            public Builder e(int value) {
                                a_3 |= 0x20;
                                g = value;
                                return this;
                            }
                        }
                    }

                    /**
                     * Marker type for d_2's b_2 and its Builder.
                     */
                    public interface c extends MessageLiteOrBuilder {}

                    /**
                     * Values of d_2's field 1 with wire numbers 0 and 1.
                     */
                    public enum ConnectionType implements Internal.EnumLite {
                        CONN_CELL(0),
                        CONN_WIFI(1);

                        /**
                         * Wire number given to the constructor and returned by getNumber.
                         */
                        private final int c;

                        static {
                            // value map instance, created but not kept
                            new Internal.EnumLiteMap<ConnectionType>() {
                                @Override
                                public ConnectionType findValueByNumber(int number) {
                                    return ConnectionType.a(number);
                                }
                            };
                        }

                        @Override
                        public final int getNumber() {
                            return c;
                        }

                        /**
                         * Maps 0 and 1 to their constants. Any other number gives null, which
                         * leaves the parsed field unset.
                         */
                        public static ConnectionType a(int number) {
                            switch (number) {
                                case 0:
                                    return CONN_CELL;
                                case 1:
                                    return CONN_WIFI;
                                default:
                                    return null;
                            }
                        }

                        ConnectionType(int number) {
                            c = number;
                        }
                    }
                }

                /**
                 * Marker type for d_2 and its Builder.
                 */
                public interface e extends MessageLiteOrBuilder {}

                /**
                 * Field 3 of d. It holds two doubles, and both are required.
                 */
                public static final class b_2 extends GeneratedMessageLite implements c {
                    private static final long serialVersionUID = 0L;
                    /**
                     * Each parse builds a fresh b_2; errors carry the partly filled one.
                     */
                    public static Parser<b_2> PARSER = new AbstractParser<b_2>() {
                        @Override
                        public b_2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new b_2(input, extensionRegistry);
                        }
                    };
                    /**
                     * Default instance, filled by the static block.
                     */
                    private static final b_2 defaultInstance = new b_2();
                    // cached isInitialized(): -1 unknown, 0 false, 1 true
                    private byte f_2 = -1;
                    // cached serialized size, -1 until computed
                    private int g = -1;
                    // presence bits of fields 1 and 2
                    private int c;
                    /**
                     * Field 1, written as a fixed 8-byte double.
                     */
                    private double d_4;
                    /**
                     * Field 2, written as a fixed 8-byte double.
                     */
                    private double e;

                    static {
                        // Sets both doubles to 0.0; no bits are set.
                        defaultInstance.h();
                    }

                    @Override
                    public MessageLite getDefaultInstanceForType() {
                        return defaultInstance;
                    }

                    @Override
                    public MessageLite.Builder newBuilderForType() {
                        return new Builder();
                    }

                    @Override
                    public MessageLite.Builder toBuilder() {
                        // Builder seeded from this message through g().
                        return g();
                    }

                    private b_2(GeneratedMessageLite.Builder builder) {
                        super(builder);
                    }

                    private b_2() {}

                    public static b_2 a() {
                        // Same instance every call, compared by identity in merges.
                        return defaultInstance;
                    }

                    /**
                     * Tags 9 and 17 are fields 1 and 2 with wire type 1, a fixed 64-bit value,
                     * read as doubles.
                     */
                    private b_2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        h();
                        try {
                            boolean done = false;
                            while (!done) {
                                int tag = input.readTag();
                                switch (tag) {
                                    case 0:
                                        done = true;
                                        break;
                                    case 9:
                                        c |= 1;
                                        d_4 = input.readDouble();
                                        break;
                                    case 17:
                                        c |= 2;
                                        e = input.readDouble();
                                        break;
                                    default:
                                        // Unknown tags are skipped by the superclass; a false
                                        // return ends this message.
                                        if (!parseUnknownField(input, extensionRegistry, tag)) {
                                            done = true;
                                        }
                                        break;
                                }
                            }
                        } catch (InvalidProtocolBufferException ex) {
                            throw ex.setUnfinishedMessage(this);
                        } catch (IOException ex) {
                            throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
                        } finally {
                            makeExtensionsImmutable();
                        }
                    }

                    @Override
                    public Parser<b_2> getParserForType() {
                        return PARSER;
                    }

                    public boolean b() {
                        // Bit 1 only; c() returns 0.0 when unset.
                        return (c & 1) == 1;
                    }

                    public double c() {
                        return d_4;
                    }

                    public boolean d() {
                        return (c & 2) == 2;
                    }

                    public double e() {
                        return e;
                    }

                    /**
                     * Defaults only; c stays 0 for both callers.
                     */
                    private void h() {
                        d_4 = 0.0;
                        e = 0.0;
                    }

                    /**
                     * Both bits must be set. A value of 0.0 counts once set, because only the bit
                     * is checked.
                     */
                    @Override
                    public final boolean isInitialized() {
                        byte memoized = f_2;
                        if (memoized != -1) {
                            return memoized == 1;
                        }
                        if (!b()) {
                            f_2 = 0;
                            return false;
                        }
                        if (!d()) {
                            f_2 = 0;
                            return false;
                        }
                        f_2 = 1;
                        return true;
                    }

                    /**
                     * Writes each set double as its tag byte followed by 8 bytes.
                     */
                    @Override
                    public void writeTo(CodedOutputStream output) throws IOException {
                        getSerializedSize();
                        if ((c & 1) == 1) {
                            output.writeDouble(1, d_4);
                        }
                        if ((c & 2) == 2) {
                            output.writeDouble(2, e);
                        }
                    }

                    /**
                     * Each set double costs 1 tag byte plus 8 data bytes, so a message with both
                     * fields set is 18 bytes whatever the values.
                     */
                    @Override
                    public int getSerializedSize() {
                        int size = g;
                        if (size == -1) {
                            size = 0;
                            if ((c & 1) == 1) {
                                size += CodedOutputStream.computeDoubleSize(1, d_4);
                            }
                            if ((c & 2) == 2) {
                                size += CodedOutputStream.computeDoubleSize(2, e);
                            }
                            g = size;
                        }
                        return size;
                    }

                    @Override
                    protected Object writeReplace() throws ObjectStreamException {
                        // Java serialization goes through the superclass's replacement object.
                        return super.writeReplace();
                    }

                    public static Builder f() {
                        return new Builder();
                    }

                    public static Builder a(b_2 prototype) {
                        // Builder seeded from prototype. d.Builder.b(b_2) uses it to merge two
                        // values.
                        return new Builder().a(prototype);
                    }

                    public Builder g() {
                        // Builder seeded from this message, used by toBuilder and by d's parser
                        // for repeated field 3.
                        return new Builder().a(this);
                    }

                    /**
                     * Mutable staging area; a_3 bit 1 marks field 1 (b_4) and bit 2 marks field 2
                     * (c).
                     */
                    public static final class Builder extends GeneratedMessageLite.Builder implements c {
                        private int a_3;
                        private double b_4;
                        private double c;

                        private Builder() {}

                        @Override
                        public MessageLite build() {
                            // Fails unless both doubles are set.
                            return c();
                        }

                        @Override
                        public MessageLite buildPartial() {
                            return d();
                        }

                        @Override
                        public GeneratedMessageLite getDefaultInstanceForType() {
                            return b_2.a();
                        }

                        @Override
                        public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                            // Casts to b_2, so another message type fails with ClassCastException.
                            return a((b_2) message);
                        }

                        /**
                         * Resets both doubles and both bits.
                         */
                        @Override
                        public Builder clear() {
                            super.clear();
                            b_4 = 0.0;
                            a_3 &= ~1;
                            c = 0.0;
                            a_3 &= ~2;
                            return this;
                        }

                        @Override
                        public Builder clone() {
                            return new Builder().a(d());
                        }

                        public b_2 c() {
                            b_2 result = d();
                            if (!result.isInitialized()) {
                                throw newUninitializedMessageException(result);
                            }
                            return result;
                        }

                        /**
                         * Copies both values and maps the two bits one to one.
                         */
                        public b_2 d() {
                            b_2 result = new b_2(this);
                            int fromBits = a_3;
                            int toBits = 0;
                            if ((fromBits & 1) == 1) {
                                toBits |= 1;
                            }
                            result.d_4 = b_4;
                            if ((fromBits & 2) == 2) {
                                toBits |= 2;
                            }
                            result.e = c;
                            result.c = toBits;
                            return result;
                        }

                        /**
                         * Set doubles from message overwrite the builder's, since plain numbers
                         * have nothing to merge.
                         */
                        public Builder a(b_2 message) {
                            if (message != b_2.a()) {
                                if (message.b()) {
                                    a(message.c());
                                }
                                if (message.d()) {
                                    b(message.e());
                                }
                            }
                            return this;
                        }

                        @Override
                        public final boolean isInitialized() {
                            // True only when both bits are set, matching the message rule.
                            return e() && f();
                        }

                        /**
                         * Merges a parsed b_2. On an error, the partial message is merged before
                         * rethrowing.
                         */
                        @Override
                        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                                throws IOException {
                            b_2 parsed = null;
                            try {
                                parsed = b_2.PARSER.parsePartialFrom(input, extensionRegistry);
                            } catch (InvalidProtocolBufferException ex) {
                                parsed = (b_2) ex.getUnfinishedMessage();
                                throw ex;
                            } finally {
                                if (parsed != null) {
                                    a(parsed);
                                }
                            }
                            return this;
                        }

                        public boolean e() {
                            return (a_3 & 1) == 1;
                        }

                        /**
                         * Sets field 1 and bit 1; NaN and infinities are stored as given.
                         */
                        public Builder a(double value) {
                            a_3 |= 1;
                            b_4 = value;
                            return this;
                        }

                        public boolean f() {
                            return (a_3 & 2) == 2;
                        }

                        /**
                         * Sets field 2 and bit 2.
                         */
                        public Builder b(double value) {
                            a_3 |= 2;
                            c = value;
                            return this;
                        }
                    }
                }

                /**
                 * Marker type for d's b_2 and its Builder.
                 */
                public interface c extends MessageLiteOrBuilder {}
            }

            /**
             * Marker type for d and its Builder.
             */
            public interface e extends MessageLiteOrBuilder {}
        }

        /**
         * Marker type for b and its Builder.
         */
        public interface c extends MessageLiteOrBuilder {}
    }

    /**
     * Marker type for a and its Builder.
     */
    public interface b extends MessageLiteOrBuilder {}

    /**
     * Two-field message used in a's fields 1 and 2 and in d's field 1. Field 1 is a uint64 and
     * field 2 a zigzag sint32, and both are required.
     */
    public static final class c extends GeneratedMessageLite implements d {
        private static final long serialVersionUID = 0L;
        /**
         * Each parse builds a fresh c; errors carry the partly filled one.
         */
        public static Parser<c> PARSER = new AbstractParser<c>() {
            @Override
            public c parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new c(input, extensionRegistry);
            }
        };
        /**
         * Default instance. Several builders compare against it by identity before merging.
         */
        private static final c defaultInstance = new c();
        // cached isInitialized(): -1 unknown, 0 false, 1 true
        private byte f_2 = -1;
        // cached serialized size, -1 until computed
        private int g = -1;
        // presence bits of fields 1 and 2
        private int c_2;
        /**
         * Field 1, a uint64 held in a long.
         */
        private long d;
        /**
         * Field 2, a zigzag-encoded sint32.
         */
        private int e;

        static {
            // Sets both numbers to 0; no bits are set, so the default instance is not initialized.
            defaultInstance.h();
        }

        @Override
        public MessageLite getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public MessageLite.Builder newBuilderForType() {
            return new Builder();
        }

        @Override
        public MessageLite.Builder toBuilder() {
            // Builder seeded from this message; the parsers above use it to merge repeated fields.
            return g();
        }

        private c(GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private c() {}

        public static c a() {
            // Same instance every call; the builders above skip merging into it by identity.
            return defaultInstance;
        }

        /**
         * Tag 8 is field 1 and tag 16 is field 2, both varints.
         */
        private c(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            h();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            c_2 |= 1;
                            d = input.readUInt64();
                            break;
                        case 16:
                            c_2 |= 2;
                            // Zigzag decoding turns wire values 1 and 2 into -1 and 1.
                            e = input.readSInt32();
                            break;
                        default:
                            // Unknown tags are skipped by the superclass; a false return ends this
                            // message.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException ex) {
                throw ex.setUnfinishedMessage(this);
            } catch (IOException ex) {
                throw new InvalidProtocolBufferException(ex.getMessage()).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }

        @Override
        public Parser<c> getParserForType() {
            return PARSER;
        }

        public boolean b() {
            // Bit 1 only; c() returns 0 when unset.
            return (c_2 & 1) == 1;
        }

        public long c() {
            return d;
        }

        public boolean d() {
            return (c_2 & 2) == 2;
        }

        public int e() {
            return e;
        }

        /**
         * Defaults only; c_2 stays 0 for both callers.
         */
        private void h() {
            d = 0L;
            e = 0;
        }

        /**
         * Both bits must be set; the values themselves are not checked.
         */
        @Override
        public final boolean isInitialized() {
            byte memoized = f_2;
            if (memoized != -1) {
                return memoized == 1;
            }
            if (!b()) {
                f_2 = 0;
                return false;
            }
            if (!d()) {
                f_2 = 0;
                return false;
            }
            f_2 = 1;
            return true;
        }

        /**
         * Writes field 1 as a varint and field 2 with zigzag, each only when its bit is set.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((c_2 & 1) == 1) {
                output.writeUInt64(1, d);
            }
            if ((c_2 & 2) == 2) {
                output.writeSInt32(2, e);
            }
        }

        /**
         * Example: field 1 set to 300 and field 2 set to -1 take 3 + 2 = 5 bytes, since 300 needs
         * a 2-byte varint and -1 zigzags to 1.
         */
        @Override
        public int getSerializedSize() {
            int size = g;
            if (size == -1) {
                size = 0;
                if ((c_2 & 1) == 1) {
                    size += CodedOutputStream.computeUInt64Size(1, d);
                }
                if ((c_2 & 2) == 2) {
                    size += CodedOutputStream.computeSInt32Size(2, e);
                }
                g = size;
            }
            return size;
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            // Java serialization goes through the superclass's replacement object.
            return super.writeReplace();
        }

        public static Builder f() {
            return new Builder();
        }

        /**
         * Builder seeded from prototype. a.Builder and d.Builder use it to merge one f.c into
         * another.
         */
        public static Builder a(c prototype) {
            return new Builder().a(prototype);
        }

        public Builder g() {
            // Builder seeded from this message, used by toBuilder and the parsers above.
            return new Builder().a(this);
        }

        /**
         * Mutable staging area for c. Field a holds bits 1 and 2, b holds field 1 and c_2 holds
         * field 2.
         */
        public static final class Builder extends GeneratedMessageLite.Builder implements d {
            private int a;
            private long b;
            private int c_2;

            private Builder() {}

            @Override
            public MessageLite build() {
                // Fails unless both fields are set.
                return c();
            }

            @Override
            public MessageLite buildPartial() {
                return d();
            }

            @Override
            public GeneratedMessageLite getDefaultInstanceForType() {
                return c.a();
            }

            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                // Casts to c, so another message type fails with ClassCastException.
                return a((c) message);
            }

            @Override
            public Builder clear() {
                // Resets both numbers and both bits.
                super.clear();
                b = 0L;
                a &= ~1;
                c_2 = 0;
                a &= ~2;
                return this;
            }

            @Override
            public Builder clone() {
                return new Builder().a(d());
            }

            public c c() {
                c result = d();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies both values and maps the two bits one to one.
             */
            public c d() {
                c result = new c(this);
                int fromBits = a;
                int toBits = 0;
                if ((fromBits & 1) == 1) {
                    toBits |= 1;
                }
                result.d = b;
                if ((fromBits & 2) == 2) {
                    toBits |= 2;
                }
                result.e = c_2;
                result.c_2 = toBits;
                return result;
            }

            /**
             * Both fields are plain numbers, so set values from message simply overwrite the
             * builder's.
             */
            public Builder a(c message) {
                if (message != c.a()) {
                    if (message.b()) {
                        a(message.c());
                    }
                    if (message.d()) {
                        a(message.e());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                // True only when both bits are set, matching the message rule.
                return e() && f();
            }

            /**
             * Merges a parsed c. On an error, the partial message is merged before rethrowing.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                c parsed = null;
                try {
                    parsed = c.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException ex) {
                    parsed = (c) ex.getUnfinishedMessage();
                    throw ex;
                } finally {
                    if (parsed != null) {
                        a(parsed);
                    }
                }
                return this;
            }

            public boolean e() {
                return (a & 1) == 1;
            }

            /**
             * Sets field 1 and bit 1. Any long is accepted and is written as unsigned 64-bit.
             */
            public Builder a(long value) {
                a |= 1;
                b = value;
                return this;
            }

            public boolean f() {
                return (a & 2) == 2;
            }

            /**
             * Sets field 2 and bit 2. It is written with zigzag, so -1 takes one data byte.
             */
            public Builder a(int value) {
                a |= 2;
                c_2 = value;
                return this;
            }
        }
    }

    /**
     * Marker type for c and its Builder.
     */
    public interface d extends MessageLiteOrBuilder {}
}
